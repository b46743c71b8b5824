package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.TestApi;
import app.api.ApiConfig;
import app.ui.menu.ActClearCache;
import app.ui.menu.ActPhoneBind;
import app.ui.menu.ActProfile;
import app.util.Session;

import butterknife.internal.DebouncingOnClickListener;

import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the menu drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeMenuTest {
    ActHome home;

    @Before
    public void setUp() throws Exception {
        TestApi.start();
        java.lang.reflect.Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    void open() {
        TestApi.login("13800138000", "123456");
        home = Robolectric.buildActivity(ActHome.class).setup().get();
        TestApi.idle();
    }

    String click(int id) {
        home.findViewById(id).performClick();
        TestApi.idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent.getComponent().getClassName() + " " + intent.getStringExtra("url");
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void showsUserAndEntriesOpenTheirPages() {
        open();
        assertEquals("张伟", text(R.id.home_user_name));
        assertEquals("金牌管家", text(R.id.home_user_level_name));
        assertEquals(R.mipmap.level_09, shadowOf(((android.widget.ImageView) home.findViewById(R.id.home_user_level))
                .getDrawable()).getCreatedFromResId());
        assertTrue(((CompoundButton) home.findViewById(R.id.home_sound_swith)).isChecked());

        String web = ActWeb.class.getName() + " " + ApiConfig.resolveUrl("");
        assertEquals(TestApi.server().url(), ApiConfig.resolveUrl(""));
        assertEquals(ActProfile.class.getName() + " null", click(R.id.home_user_avatar));
        assertEquals(ActProfile.class.getName() + " null", click(R.id.home_user_name));
        assertEquals(web + "message/total", click(R.id.home_system_msg));
        assertEquals(web + "user/certify", click(R.id.home_name_auth));
        assertEquals(ActPhoneBind.class.getName() + " null", click(R.id.home_phone_bind));
        assertEquals(web + "user/CustomerService", click(R.id.home_customer_service));
        assertEquals(web + "tool/videoIntroduce", click(R.id.home_about_us));
        assertEquals(web + "user/AccountManagement", click(R.id.home_account_manage));
        assertEquals(ActClearCache.class.getName() + " null", click(R.id.home_clear_cache));
    }

    @Test
    public void pushSwitchSavesAndFlipsBackWhenRefused() {
        open();
        CompoundButton sound = home.findViewById(R.id.home_sound_swith);
        home.findViewById(R.id.home_sound).performClick();
        TestApi.idle();
        assertFalse(sound.isChecked());
        assertEquals(0, TestApi.server().user("13800138000").get("app_msg_push").getAsInt());

        Session.setToken("forgotten-by-the-server");
        home.findViewById(R.id.home_sound).performClick();
        TestApi.idle();
        assertFalse(sound.isChecked());
        assertFalse(Session.getUser().isAppMsgPushOn());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAsksThenClearsSessionAndOpensLogin() {
        open();
        home.findViewById(R.id.home_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出登录？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApi.idle();
        assertFalse(Session.hasToken());
        assertEquals(ActLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("未登录", text(R.id.home_user_name));

        // Logged out, the name opens login and logout does nothing.
        ShadowAlertDialog.reset();
        home.findViewById(R.id.home_logout).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TestApi.idle();
        home.findViewById(R.id.home_user_name).performClick();
        assertEquals(ActLogin.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
