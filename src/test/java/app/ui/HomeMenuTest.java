/*
 * Drives the home screen's menu drawer under Robolectric against the TestApi server. setUp starts
 * the server, turns ButterKnife's click debounce back on, logs a user in and builds ActHome, and
 * every click goes through click, which idles the main looper so network replies and their
 * callbacks land before anything is asserted. The tests check three things: the drawer header and
 * where each entry navigates; that the push switch is saved on the server and reverts when the
 * token is refused; and that logout asks first, then clears the session and opens login.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.*;
import app.TestApi;
import app.api.*;
import app.ui.menu.*;
import app.util.*;
import butterknife.internal.*;
import com.chaojiguanjia666.R;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The menu drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeMenuTest {
    ActHome home;

    @Before
    public void setUp() {
        TestApi.start();
        // DebouncingOnClickListener.enabled is a static flag that a click in an earlier test can
        // leave false; forcing it true keeps the first click of this test from being dropped.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        TestApi.login("13800138000", "123456");
        home = Robolectric.buildActivity(ActHome.class).setup().get();
        // Idling after setup lets the user load finish, so the header fields hold server data
        // before the tests read them.
        TestApi.idle();
    }

    void click(int id) {
        // performClick only starts the work; its requests and callbacks are queued, and the idle
        // that follows runs them.
        home.findViewById(id).performClick();
        TestApi.idle();
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void showsUserAndEntriesOpenTheirPages() {
        assertEquals("张伟", text(R.id.home_user_name));
        assertEquals("金牌管家", text(R.id.home_user_level_name));
        assertEquals(R.mipmap.level_09, shadowOf(((ImageView) home.findViewById(R.id.home_user_level)).getDrawable()).getCreatedFromResId());
        assertTrue(((CompoundButton) home.findViewById(R.id.home_sound_swith)).isChecked());

        // Web pages are on the user's web domain.
        String web = ActWeb.class.getName() + " " + TestApi.server().url();
        // Each expected value is the started activity's class name, a space, and its "url" extra;
        // native screens carry no url and print "null", and web entries are the server base URL
        // plus a path, such as base + "user/certify".
        Object[][] entries = {{R.id.home_user_avatar, ActProfile.class.getName() + " null"},
                {R.id.home_user_name, ActProfile.class.getName() + " null"}, {R.id.home_system_msg, web + "message/total"},
                {R.id.home_name_auth, web + "user/certify"}, {R.id.home_phone_bind, ActPhoneBind.class.getName() + " null"},
                {R.id.home_customer_service, web + "user/CustomerService"}, {R.id.home_about_us, web + "tool/videoIntroduce"},
                {R.id.home_account_manage, web + "user/AccountManagement"},
                {R.id.home_clear_cache, ActClearCache.class.getName() + " null"}};
        for (Object[] entry : entries) {
            click((Integer) entry[0]);
            // getNextStartedActivity removes one intent from the queue, so each click is matched
            // against exactly the intent it started.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(entry[1], intent.getComponent().getClassName() + " " + intent.getStringExtra("url"));
        }
    }

    @Test
    public void pushSwitchSavesAndFlipsBackWhenRefused() {
        CompoundButton sound = home.findViewById(R.id.home_sound_swith);
        // Clicking the row, not the switch, toggles it; turning it off is stored on the server as
        // app_msg_push 0.
        click(R.id.home_sound);
        assertFalse(sound.isChecked());
        assertEquals(0, TestApi.server().user("13800138000").get("app_msg_push").getAsInt());

        // With a token the server doesn't know, the second click would turn the switch on, but the
        // refused save flips it back off, leaves the cached user's flag off and shows the expiry
        // toast.
        Session.setToken("forgotten-by-the-server");
        click(R.id.home_sound);
        assertFalse(sound.isChecked());
        assertFalse(Session.getUser().isAppMsgPushOn());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAsksThenClearsSessionAndOpensLogin() {
        click(R.id.home_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出登录？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button posts its work through the main looper, so idling comes
        // before the session is checked.
        TestApi.idle();
        assertFalse(Session.hasToken());
        assertEquals(ActLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Once the session is cleared, the header falls back to its signed-out text.
        assertEquals("未登录", text(R.id.home_user_name));
    }
}
