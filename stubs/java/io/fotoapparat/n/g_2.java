/*
 * Stand-in for Fotoapparat's lens position selectors (front(), back()), under the name the app calls.
 */
package io.fotoapparat.n;

public final class g_2 {

    private g_2() {
    }

    /** front() */
    public static LensPosition a() {
        return LensPosition.FRONT;
    }

    /** back() */
    public static LensPosition b() {
        return LensPosition.BACK;
    }
}
