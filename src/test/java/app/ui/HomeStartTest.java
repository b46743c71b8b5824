/*
 * Starts ActHome with a faked GPS fix and geocoder to check that the home tab asks for fine
 * location and shows the geocoded city once permission is granted, and that the menu button and
 * the back key open and close the drawer. setUp enables the GPS provider in the shadow
 * LocationManager and gives it a last known fix. ShenzhenGeocoder answers every reverse lookup
 * with one address. settle advances time by hand so the drawer's slide completes. A second test
 * starts with a token the server rejects and expects the session cleared and login opened.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.content.pm.*;
import android.location.*;
import android.support.v4.view.*;
import android.widget.*;
import app.TestApi;
import app.util.*;
import butterknife.internal.*;
import com.chaojiguanjia666.R;
import java.time.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.util.ReflectionHelpers;

/** The launcher with its tab, drawer and location; a session the server has forgotten. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = HomeStartTest.ShenzhenGeocoder.class)
public class HomeStartTest {

    /** The device's geocoder, here in 深圳市. */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        /**
         * Robolectric routes every Geocoder.getFromLocation call here, so the answer ignores the
         * coordinates and maxResults and is always a single address with only its locality set.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("深圳市");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        TestApi.start();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates are what F1 should end up holding; its longitude is asserted as 114.06
        // later.
        location.setLatitude(22.54);
        location.setLongitude(114.06);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is both enabled and given a last known location, so a lookup through GPS
        // finds this fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the drawer's slide; nothing draws here, so its scroll is driven by hand. */
    static void settle(ActHome home) {
        // Twenty rounds of 50 ms give the drawer one simulated second. Each round advances the
        // main looper's clock and then calls computeScroll so the drawer can step its scroller,
        // since no frames are drawn to do it.
        for (int i = 0; i < 20; i++) {
            shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(50));
            home.vDrawer.computeScroll();
        }
    }

    static String city(ActHome home) {
        return ((TextView) home.findViewById(R.id.f1_h1_city)).getText().toString();
    }

    @Test
    public void startShowsLocatedCityAfterPermissionAndMenuButtonOpensDrawer() {
        TestApi.login("13800138000", "123456");
        ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
        TestApi.idle();
        // Before permission is granted the city view still shows its default label, and the
        // activity has already requested fine location.
        assertEquals("城市", city(home));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric doesn't deliver permission results itself, so the permission is granted in
        // the shadow application and the callback is then invoked by hand with request code 1.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestApi.idle();
        // The geocoder's locality has its last character dropped on screen: "深圳市" is shown as
        // "深圳".
        assertEquals("深圳", city(home));
        F1 f1 = (F1) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        // F1 keeps the fix's longitude, compared within 1e-6.
        assertEquals(114.06, f1.longitude, 1e-6);

        home.findViewById(R.id.f1_h1_menu).performClick();
        settle(home);
        assertTrue(home.vDrawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back closes the drawer instead of finishing the activity, which
        // the last assertion confirms.
        home.onBackPressed();
        settle(home);
        assertFalse(home.vDrawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
    }

    @Test
    public void expiredSessionIsClearedAndLoginOpens() throws Exception {
        // There is no login here, only a token the server doesn't know, so the first request on
        // start is refused.
        Session.setToken("forgotten-by-the-server");
        ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
        TestApi.idle();
        assertFalse(Session.hasToken());
        // The login intent is read from the application's shadow, not the activity's.
        android.content.ComponentName login = shadowOf(home.getApplication()).getNextStartedActivity().getComponent();
        assertEquals(ActLogin.class.getName(), login.getClassName());
        // The manifest declares the login screen single-task, so repeated starts after an expiry
        // reuse one instance.
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, home.getPackageManager().getActivityInfo(login, 0).launchMode);
        assertEquals("未登录", ((TextView) home.findViewById(R.id.home_user_name)).getText().toString());
    }
}
