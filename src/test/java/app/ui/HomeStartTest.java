package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.GravityCompat;
import android.widget.TextView;

import app.TestApi;
import app.util.Session;

import butterknife.internal.DebouncingOnClickListener;

import com.chaojiguanjia666.R;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Jobs 1 and 2: the launcher with its tab, drawer and location; a session the server has forgotten. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = HomeStartTest.ShenzhenGeocoder.class)
public class HomeStartTest {

    /** The device's geocoder: positions near Shenzhen lie in 深圳市. */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            if (Math.abs(latitude - 22.54) < 0.5 && Math.abs(longitude - 114.06) < 0.5)
                address.setLocality("深圳市");
            return Collections.singletonList(address);
        }
    }

    Application app;

    @Before
    public void setUp() throws Exception {
        TestApi.start();
        java.lang.reflect.Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.54);
        location.setLongitude(114.06);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the drawer's slide; nothing draws here, so its scroll is driven by hand. */
    static void settle(ActHome home) {
        for (int i = 0; i < 20; i++) {
            shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(50));
            home.vDrawer.computeScroll();
        }
    }

    String city(ActHome home) {
        return ((TextView) home.findViewById(R.id.f1_h1_city)).getText().toString();
    }

    @Test
    public void startShowsLocatedCityAndMenuButtonOpensDrawer() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestApi.login("13800138000", "123456");
        ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
        TestApi.idle();

        assertEquals("深圳", city(home));
        F1 f1 = (F1) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        assertEquals(22.54, f1.latitude, 1e-6);
        assertEquals(114.06, f1.longitude, 1e-6);

        assertFalse(home.vDrawer.isDrawerOpen(GravityCompat.START));
        home.findViewById(R.id.f1_h1_menu).performClick();
        settle(home);
        assertTrue(home.vDrawer.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        settle(home);
        assertFalse(home.vDrawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
    }

    @Test
    public void locationWaitsForPermission() {
        TestApi.login("13800138000", "123456");
        ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
        TestApi.idle();
        assertEquals("城市", city(home));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        TestApi.idle();
        assertEquals("城市", city(home));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestApi.idle();
        assertEquals("深圳", city(home));
    }

    @Test
    public void expiredSessionIsClearedAndLoginOpens() {
        Session.setToken("forgotten-by-the-server");
        ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
        TestApi.idle();

        assertFalse(Session.hasToken());
        assertEquals(ActLogin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The menu shows the logged-out user.
        assertEquals("未登录", ((TextView) home.findViewById(R.id.home_user_name)).getText().toString());
    }
}
