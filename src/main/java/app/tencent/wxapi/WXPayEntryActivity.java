/*
 * Reuses the entry activity's intent handling but sends responses to the payment callback.
 */
package app.tencent.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat calls this back (as com.chaojiguanjia666.wxapi.WXPayEntryActivity) with the result of
 * a payment.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Replaces the sign-in routing; onCreate and onNewIntent are inherited.
        WXUtil.onPayResponse(resp);
    }
}
