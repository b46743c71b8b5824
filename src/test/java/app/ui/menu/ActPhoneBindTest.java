package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import app.TestApi;
import app.api.ApiConfig;
import app.util.Session;

import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class ActPhoneBindTest {
    ApiStubServer server;
    int changes;

    @Before
    public void setUp() {
        server = TestApi.start();
        Screens.resetClicks();
        TestApi.login("13900139000", "abc12345");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes++;
            }
        }, new IntentFilter("user_changed"));
    }

    ActPhoneBind open() {
        return Robolectric.buildActivity(ActPhoneBind.class).setup().get();
    }

    @Test
    public void bindsANewNumberWithItsCodeAndNotifies() {
        ActPhoneBind screen = open();
        assertEquals("手机绑定", Screens.title(screen));
        assertEquals("13900139000", Screens.text(screen, R.id.phone_bind_num));

        Screens.type(screen, R.id.phone_bind_num, "13500135000");
        Screens.click(screen, R.id.phone_bind_get_code);
        Screens.type(screen, R.id.phone_bind_code, server.smsCode("13500135000"));
        Screens.click(screen, R.id.phone_bind_start);

        assertEquals("绑定成功", Screens.toast());
        assertEquals("2", server.user("13500135000").get("id").getAsString());
        assertNull(server.user("13900139000"));
        assertEquals("13500135000", Session.getUser().mobile);
        assertEquals(1, changes);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anotherAccountsNumberIsBoundOnlyAfterConfirming() {
        ApiConfig.getApiService().sendSmsCode("13800138000").toBlocking().first();
        ActPhoneBind screen = open();
        Screens.type(screen, R.id.phone_bind_num, "13800138000");
        Screens.type(screen, R.id.phone_bind_code, server.smsCode("13800138000"));

        // Code -1: a dialog asks; cancelling binds nothing.
        Screens.click(screen, R.id.phone_bind_start);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", server.user("13800138000").get("id").getAsString());

        // Confirming sends is_delete_account 1: the other account goes, this one takes the number.
        Screens.click(screen, R.id.phone_bind_start);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApi.idle();
        assertEquals("2", server.user("13800138000").get("id").getAsString());
        assertEquals("13800138000", Session.getUser().mobile);
        assertEquals(1, changes);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyNumberOrCodeIsRefused() {
        ActPhoneBind screen = open();
        Screens.type(screen, R.id.phone_bind_code, "123456");
        Screens.type(screen, R.id.phone_bind_num, "");
        Screens.click(screen, R.id.phone_bind_get_code);
        assertEquals("请输入手机号", Screens.toast());
        Screens.click(screen, R.id.phone_bind_start);
        assertEquals("请输入手机号", Screens.toast());

        Screens.type(screen, R.id.phone_bind_num, "13500135000");
        Screens.type(screen, R.id.phone_bind_code, "");
        Screens.click(screen, R.id.phone_bind_start);
        assertEquals("请输入验证码", Screens.toast());
        assertNull(server.user("13500135000"));
        assertFalse(screen.isFinishing());
    }
}
