/*
 * Covers binding a new phone number to the logged-in account in three cases: a free number, a
 * number that already belongs to another account and must be confirmed in a dialog, and empty
 * fields. Results are read from the stub server's user records, from the session user and from a
 * count of user_changed broadcasts that is registered before each test.
 */
package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.TestApi;
import app.api.ApiConfig;
import app.util.Session;

import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class ActPhoneBindTest {
    ApiStubServer server;
    /**
     * One-element counter filled by the receiver that Screens.userChanges registers; a single bind
     * should send exactly one broadcast.
     */
    int[] changes;

    @Before
    public void setUp() {
        server = TestApi.start();
        TestApi.login("13900139000", "abc12345");
        changes = Screens.userChanges();
    }

    @Test
    public void bindsANewNumberWithItsCodeAndNotifies() {
        ActPhoneBind screen = Screens.open(ActPhoneBind.class);
        assertEquals("手机绑定", Screens.title(screen));
        assertEquals("13900139000", Screens.text(screen, R.id.phone_bind_num));

        Screens.type(screen, R.id.phone_bind_num, "13500135000");
        Screens.click(screen, R.id.phone_bind_get_code);
        Screens.type(screen, R.id.phone_bind_code, server.smsCode("13500135000"));
        Screens.click(screen, R.id.phone_bind_start);

        assertEquals("绑定成功", Screens.toast());
        // The logged-in account keeps its id 2 under the new number, and the old number no longer
        // has a user.
        assertEquals("2", server.user("13500135000").get("id").getAsString());
        assertNull(server.user("13900139000"));
        assertEquals("13500135000", Session.getUser().mobile);
        assertEquals(1, changes[0]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anotherAccountsNumberIsBoundOnlyAfterConfirming() {
        // The code is requested through the API before the screen opens, so the get-code button is
        // never tapped for this number.
        ApiConfig.getApiService().sendSmsCode("13800138000").toBlocking().first();
        ActPhoneBind screen = Screens.open(ActPhoneBind.class);
        Screens.type(screen, R.id.phone_bind_num, "13800138000");
        Screens.type(screen, R.id.phone_bind_code, server.smsCode("13800138000"));

        // Code -1: a dialog asks; cancelling binds nothing.
        Screens.click(screen, R.id.phone_bind_start);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", server.user("13800138000").get("id").getAsString());

        // Confirmed (is_delete_account 1): the other account goes.
        Screens.click(screen, R.id.phone_bind_start);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the response to the confirmed request be handled before the server and session are
        // checked.
        TestApi.idle();
        // After confirming, the number belongs to id 2, the logged-in account, as in the first
        // test.
        assertEquals("2", server.user("13800138000").get("id").getAsString());
        assertEquals("13800138000", Session.getUser().mobile);
        assertEquals(1, changes[0]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyNumberOrCodeIsRefused() {
        ActPhoneBind screen = Screens.open(ActPhoneBind.class);
        Screens.type(screen, R.id.phone_bind_num, "");
        Screens.type(screen, R.id.phone_bind_code, "123456");
        Screens.click(screen, R.id.phone_bind_start);
        assertEquals("请输入手机号", Screens.toast());

        Screens.type(screen, R.id.phone_bind_num, "13500135000");
        Screens.type(screen, R.id.phone_bind_code, "");
        Screens.click(screen, R.id.phone_bind_start);
        assertEquals("请输入验证码", Screens.toast());
        // Neither refusal reached the server, so no user has the new number.
        assertNull(server.user("13500135000"));
    }
}
