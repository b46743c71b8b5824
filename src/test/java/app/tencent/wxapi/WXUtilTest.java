/*
 * Checks WXUtil's WeChat entry points and its response path. WXUtil keeps the API object and the
 * waiting login and pay callbacks in static fields, which are cleared before each test. Without
 * WeChat installed, every call must return false and pass null to its callback. With a callback
 * registered, an Intent shaped like WeChat's reply launches the entry activity, which passes the
 * response to the waiting callback and finishes.
 */
package app.tencent.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXUtilTest {

    Context context;
    final List<String> results = new ArrayList<>();
    /**
     * Both callbacks append to one list, so its order shows which call reported and in what
     * sequence.
     */
    final LoginCallback login = results::add;
    final PayCallback pay = results::add;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        WXUtil.api = null;
        WXUtil.authCallback = null;
        WXUtil.payCallback = null;
    }

    @Test
    public void withoutWeChatEachCallIsRefusedAndItsCallbackToldSo() {
        ShareParams params = new ShareParams();
        params.webpageUrl = "https://web.example/share";
        params.title = "分享";

        assertFalse(WXUtil.sendAuth(context, login));
        assertFalse(WXUtil.shareToWX(context, params, login));
        assertFalse(WXUtil.launchMiniProgram(context, params, login));
        assertFalse(WXUtil.sendPay(context, new WXPayRequest(), pay));

        // Each of the four calls reports exactly one null, and no callback stays registered
        // afterwards.
        assertEquals(Arrays.asList(null, null, null, null), results);
        assertNull(WXUtil.authCallback);
        assertNull(WXUtil.payCallback);
    }

    /** The intent WeChat sends back to an entry activity with a response. */
    Intent fromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        Bundle extras = new Bundle();
        // The response's fields go into the extras so the entry activity can rebuild it; the
        // _mmessage extras go with them, as a reply from the WeChat package carries them.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int version = 638058496;
        return new Intent(context, entry).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"));
    }

    @Test
    public void aResponseToTheEntryActivityReachesTheWaitingCallback() {
        WXUtil.replaceAuthCallback(login, true);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "c0de";
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, auth)).create().get();
        // The entry activity handles the response in onCreate and finishes itself.
        assertTrue(activity.isFinishing());

        WXUtil.replacePayCallback(pay, true);
        PayResp payResp = new PayResp();
        payResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWeChat(WXPayEntryActivity.class, payResp)).create();

        // Login reports the auth code, and a cancelled payment reports an empty string rather than
        // null.
        assertEquals(Arrays.asList("c0de", ""), results);
    }
}
