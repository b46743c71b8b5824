/*
 * Receives WeChat's callback intents for sign-in, share and mini-program requests, with no UI of
 * its own. Both onCreate and onNewIntent pass the intent to the WeChat API from WXUtil with this
 * activity as handler, and then finish. The API then calls onResp, which forwards the response to
 * WXUtil.onAuthResponse so it can reach the waiting callback.
 */
package app.tencent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat calls this back (as com.chaojiguanjia666.wxapi.WXEntryActivity) with the result of
 * sign-in, share and mini-program requests.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent delivers the response synchronously to onResp here, so finishing right
        // after does not lose it.
        WXUtil.getApi(getApplicationContext()).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent that is being handled.
        setIntent(intent);
        WXUtil.getApi(getApplicationContext()).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WXUtil.onAuthResponse(resp);
    }
}
