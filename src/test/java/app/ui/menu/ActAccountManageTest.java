/*
 * Checks the account management screen: it shows the signed-in phone, each row starts its own
 * screen, and the account-switch row appears for one logged-in account and is gone for the other.
 * Screens opens the activity, clicks rows and reads titles and texts, and opened returns the class
 * name of the activity a row click started.
 */
package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.TestApi;
import app.ui.ActWeb;

import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActAccountManageTest {

    @Before
    public void setUp() {
        TestApi.start();
    }

    static String opened(ActAccountManage screen, int row) {
        Screens.click(screen, row);
        // Each call consumes one started intent, so every row is matched to its own start.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsThePhoneAndOpensEachEntryWithTheSwitchForFullLevel() {
        TestApi.login("13800138000", "123456");
        ActAccountManage screen = Screens.open(ActAccountManage.class);
        assertEquals("账号管理", Screens.title(screen));
        assertEquals("13800138000", Screens.text(screen, R.id.manage_phone_num));
        assertEquals(ActPhoneBind.class.getName(), opened(screen, R.id.manage_phone));
        assertEquals(ActPassword.class.getName(), opened(screen, R.id.manage_login_password));
        assertEquals(ActPasswordLock.class.getName(), opened(screen, R.id.manage_gesture_password));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.manage_accounts).getVisibility());
        // The switch row opens the web screen at a url ending in the toggle path.
        Screens.click(screen, R.id.manage_accounts);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActWeb.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/user/toggleAccount"));
    }

    @Test
    public void theAccountSwitchIsHiddenBelowFullLevel() {
        TestApi.login("13900139000", "abc12345");
        ActAccountManage screen = Screens.open(ActAccountManage.class);
        assertEquals("13900139000", Screens.text(screen, R.id.manage_phone_num));
        assertEquals(View.GONE, screen.findViewById(R.id.manage_accounts).getVisibility());
    }
}
