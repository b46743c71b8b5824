/*
 * Stand-in for Fotoapparat's lens position selectors.
 */
package io.fotoapparat.selector;

import io.fotoapparat.characteristic.LensPosition;

public final class LensPositionSelectorsKt {

    private LensPositionSelectorsKt() {
    }

    /**
     * Fotoapparat's front() returns a selector, not a lens.
     */
    public static LensPosition front() {
        return LensPosition.FRONT;
    }

    public static LensPosition back() {
        return LensPosition.BACK;
    }
}
