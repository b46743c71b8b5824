/*
 * Drives the login screen through Robolectric. Each test builds ActLogin, fills the phone and
 * password fields and clicks a view by id. It then checks the session, the next started activity
 * and the latest toast. Most tests go through the login helper. setUp must run first, so that
 * TestApi is started and ButterKnife's click debouncing is switched back on. A second login screen
 * is built at the end of the success test to check that the password entered earlier is shown
 * again.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.TestApi;
import app.ui.menu.ActPassword;
import app.util.Prefs;
import app.util.Session;

import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import butterknife.internal.DebouncingOnClickListener;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActLoginTest {

    @Before
    public void setUp() throws Exception {
        TestApi.start();
        // ButterKnife's DebouncingOnClickListener keeps a static enabled flag that drops clicks
        // until a posted task sets it back. Forcing it to true here stops a click from an earlier
        // test from swallowing the first click of this one.
        java.lang.reflect.Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /**
     * Builds a fresh activity on every call, so repeated calls in one test each start from empty
     * fields. TestApi.idle after the click lets the login request and its callbacks settle before
     * the caller asserts.
     */
    ActLogin login(String phone, String pwd) {
        ActLogin activity = Robolectric.buildActivity(ActLogin.class).setup().get();
        activity.vPhone.setText(phone);
        activity.vPwd.setText(pwd);
        activity.findViewById(R.id.login_start).performClick();
        TestApi.idle();
        return activity;
    }

    @Test
    public void loginStoresSessionOpensHomeAndRemembersPassword() {
        ActLogin activity = login("13800138000", "123456");
        assertTrue(Session.hasToken());
        assertEquals("13800138000", Session.getUser().mobile);
        assertEquals(ActHome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After opening home, the login screen finishes itself.
        assertTrue(activity.isFinishing());
        // The next login screen offers the remembered password.
        ActLogin next = Robolectric.buildActivity(ActLogin.class).setup().get();
        assertEquals("123456", next.vPwd.getText().toString());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldsAreRefused() {
        ActLogin activity = login("13800138000", "wrong");
        assertFalse(Session.hasToken());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Each call builds a new activity. Only the latest toast is read, so each empty-field
        // check must follow its own login call.
        login("", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        login("13800138000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(Session.hasToken());
    }

    @Test
    public void linksOpenPasswordAgreementAndWechatIsRefused() {
        ActLogin activity = Robolectric.buildActivity(ActLogin.class).setup().get();
        activity.findViewById(R.id.login_find_pwd).performClick();
        assertEquals(ActPassword.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Idling between clicks lets the debouncer's re-enable task run. Without it, the next
        // performClick would be dropped.
        TestApi.idle();
        activity.findViewById(R.id.login_agree).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActWeb.class.getName(), web.getComponent().getClassName());
        TestApi.idle();
        activity.findViewById(R.id.login_wx).performClick();
        assertEquals("无法打开微信，请使用手机号登录", ShadowToast.getTextOfLatestToast());
        TestApi.idle();
        activity.findViewById(R.id.login_version).performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
