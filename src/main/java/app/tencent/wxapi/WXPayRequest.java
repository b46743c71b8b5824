/*
 * Pay request that comes preset with the app id and the fixed package value.
 */
package app.tencent.wxapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXPayRequest extends PayReq {

    public WXPayRequest() {
        appId = "YOUR_WX_APP_ID";
        packageValue = "Sign=WXPay";
    }
}
