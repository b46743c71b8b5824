package i.a;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the location helper library (package i.a), which no registry serves: the platform's
 * LocationManager gives the position and its Geocoder the city; shortCityName and shortRegionName
 * shorten city and region names for display.
 */
public class LocationHelper {

    /** A located position; its city name is null when unknown. */
    public static class Position {
        final double latitude, longitude;
        final String city;

        Position(double latitude, double longitude, String city) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.city = city;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getCity() {
            return city;
        }
    }

    public interface Callback {
        void onLocation(Position location);
    }

    /**
     * Hands the last known position to the callback, or waits for one fix from the best enabled
     * provider. Without location permission or providers nothing is reported.
     */
    public static void locate(final Context context, final Callback callback) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    callback.onLocation(toRecord(context, last));
                    return;
                }
            }
            String best = manager.getBestProvider(new Criteria(), true);
            if (best != null) {
                manager.requestSingleUpdate(best, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        callback.onLocation(toRecord(context, location));
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
            }
        } catch (SecurityException ignored) {
        }
    }

    /** The city comes from the Geocoder: locality, else the sub-admin area, else the admin area. */
    static Position toRecord(Context context, Location location) {
        String city = null;
        try {
            List<Address> list = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                Address address = list.get(0);
                city = address.getLocality();
                if (TextUtils.isEmpty(city)) city = address.getSubAdminArea();
                if (TextUtils.isEmpty(city)) city = address.getAdminArea();
            }
        } catch (Exception ignored) {
        }
        return new Position(location.getLatitude(), location.getLongitude(), city);
    }

    static final String[] CITY_SUFFIXES = {"自治州", "地区", "市", "盟"};
    static final String[] REGION_SUFFIXES = {"特别行政区", "自治区", "省", "市"};

    /** The city name without its suffix ("深圳市" gives "深圳"); null for an empty name. */
    public static String shortCityName(String city) {
        return strip(city, CITY_SUFFIXES);
    }

    /** The region (province) name without its suffix ("广东省" gives "广东"); null for an empty name. */
    public static String shortRegionName(String region) {
        return strip(region, REGION_SUFFIXES);
    }

    static String strip(String name, String[] suffixes) {
        if (name == null || name.trim().isEmpty()) return null;
        name = name.trim();
        for (String suffix : suffixes) {
            // A name made of the suffix and one character keeps it ("沙市" stays "沙市").
            if (name.endsWith(suffix) && name.length() - suffix.length() >= 2)
                return name.substring(0, name.length() - suffix.length());
        }
        return name;
    }
}
