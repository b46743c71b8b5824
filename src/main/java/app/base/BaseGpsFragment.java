package app.base;

import i.a.b_2.b_3;

public class BaseGpsFragment extends BaseTitleFragment
{
    public double latitude, longitude;

    /**
     * A null location throws. Returns this for chaining.
     */
    public BaseGpsFragment setLocation(b_3 location)
    {
        latitude = location.b();
        longitude = location.c();
        return this;
    }
}
