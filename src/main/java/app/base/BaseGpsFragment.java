/*
 * Title fragment that copies a position's latitude and longitude into public fields and returns
 * itself for chaining.
 */
package app.base;

import i.a.LocationHelper;

public class BaseGpsFragment extends BaseTitleFragment
{
    public double latitude, longitude;

    public BaseGpsFragment setLocation(LocationHelper.Position location)
    {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        return this;
    }
}
