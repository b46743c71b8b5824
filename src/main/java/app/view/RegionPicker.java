/*
 * Holder for the PickerType enum; the private constructor keeps the class from being instantiated.
 */
package app.view;

/**
 * Region picking, as ActCityPicker offers it.
 */
public final class RegionPicker {

    /** The level a pick ends at. */
    public enum PickerType {
        CITY
    }

    private RegionPicker() {
    }
}
