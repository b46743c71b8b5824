/*
 * Checks the change-password screen against the stub API server. An SMS code read back from the
 * server completes a reset, which is verified by logging in with the old and the new password, and
 * mismatched entries are rejected without a request. Each test starts the server and logs in as
 * the same user, whose number the screen shows.
 */
package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.TestApi;
import app.api.ApiConfig;
import app.util.Prefs;

import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class ActPasswordTest {
    ApiStubServer server;

    @Before
    public void setUp() {
        server = TestApi.start();
        TestApi.login("13800138000", "123456");
    }

    /**
     * Calls the login endpoint directly and blocks for its first response, so the server's stored
     * password can be checked without going through the UI.
     */
    static boolean logsIn(String mobile, String password) {
        return ApiConfig.getApiService().login(mobile, password, "android").toBlocking().first().isSuccess();
    }

    @Test
    public void resetsThePasswordWithTheSmsCodeAndTheNewOneLogsIn() {
        ActPassword screen = Screens.open(ActPassword.class);
        assertEquals("修改密码", Screens.title(screen));
        assertEquals("13800138000", Screens.text(screen, R.id.phone_bind_num));

        Screens.click(screen, R.id.phone_bind_get_code);
        // Reads back the code the stub server issued for this number, so the test can type it as a
        // user would.
        String code = server.smsCode("13800138000");
        assertNotNull(code);
        Screens.type(screen, R.id.phone_bind_code, code);
        Screens.type(screen, R.id.phone_bind_pwd, "new654321");
        Screens.type(screen, R.id.phone_bind_pwd2, "new654321");
        Screens.click(screen, R.id.phone_bind_start);

        assertEquals("密码修改成功", Screens.toast());
        assertTrue(screen.isFinishing());
        assertEquals("new654321", Prefs.getString("login_password", null));
        assertFalse(logsIn("13800138000", "123456"));
        assertTrue(logsIn("13800138000", "new654321"));
    }

    @Test
    public void mismatchedPasswordsAreRefusedBeforeAnyRequest() {
        ActPassword screen = Screens.open(ActPassword.class);
        Screens.type(screen, R.id.phone_bind_code, "123456");
        Screens.type(screen, R.id.phone_bind_pwd, "new654321");
        Screens.type(screen, R.id.phone_bind_pwd2, "new654322");
        Screens.click(screen, R.id.phone_bind_start);
        assertEquals("两次输入的密码不一致", Screens.toast());
        assertFalse(screen.isFinishing());
        // The old password still logging in shows that no change request reached the server.
        assertTrue(logsIn("13800138000", "123456"));
    }
}
