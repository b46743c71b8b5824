/*
 * Connects the app to the WeChat SDK. One lazily created API handle sends login, mini-program,
 * share and pay requests, and each send leaves the caller's callback in a static slot. When a
 * response arrives, onAuthResponse or onPayResponse takes that callback out and passes it a code,
 * an extMsg, "ok", "" for cancel or denial, or null for other failures. Only one callback is kept
 * per slot, so a new request first completes any pending one. The file also calls the OAuth HTTPS
 * endpoints and copies their JSON onto annotated fields of JSONObject subclasses by reflection.
 */
package app.tencent.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXUtil {

    /**
     * Shared handle. getApi(null) releases and clears it, so the next call with a non-null context
     * creates a fresh one.
     */
    static IWXAPI api;
    /**
     * Pending callback for login, mini-program and share requests. It holds at most one at a time
     * and is cleared when a response is delivered.
     */
    public static LoginCallback authCallback;
    /**
     * Pending pay callback. It has its own slot, so a payment does not displace a pending login or
     * share.
     */
    static PayCallback payCallback;

    /**
     * A null context tears down: any existing handle is unregistered and detached, and the method
     * returns null. Otherwise the first call creates and registers the handle, and later calls
     * reuse it and ignore their context.
     */
    public static IWXAPI getApi(Context context) {
        if (context == null) {
            if (api != null) {
                api.unregisterApp();
                api.detach();
                api = null;
            }
            return null;
        }

        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
            api.registerApp("YOUR_WX_APP_ID");
        }

        return api;
    }

    /**
     * 发起登录授权。
     *
     * @param context  Activity 或 Fragment 上下文。
     * @param callback 回调。
     * @return 是否成功向微信发送授权请求。
     */
    public static boolean sendAuth(Context context, LoginCallback callback) {
        // The state is the callback's hash in hex, so a hashCode of 255 gives "ff", and it is null
        // without a callback. It is only sent with the request; onAuthResponse never compares it.
        final String state = callback == null ? null : Integer.toHexString(callback.hashCode());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        final boolean success = getApi(context).sendReq(req);
        // This runs after sendReq so the success flag decides whether the callback waits for a
        // response or gets null at once.
        replaceAuthCallback(callback, success);
        return success;
    }

    /**
     * 启动微信小程序。
     *
     * @param context     Activity 或 Fragment 上下文。
     * @param shareParams 小程序参数。
     * @param callback    回调。
     * @return 是否成功向微信发送请求。
     */
    public static boolean launchMiniProgram(Context context, ShareParams shareParams, LoginCallback callback) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // Always opens the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        req.userName = shareParams.userName; // shareParams.userName 为小程序的原始ID
        req.path = shareParams.path;
        final boolean success = getApi(context).sendReq(req);
        // Uses the same slot as login, so a pending login is displaced. On success, onAuthResponse
        // passes back extMsg.
        replaceAuthCallback(callback, success);
        return success;
    }

    /**
     * Builds a mini-program card when userName is set, otherwise a web page card; both carry
     * webpageUrl. The scene is the timeline when timeline is true, otherwise a chat session.
     */
    public static boolean shareToWX(final Context context, ShareParams shareParams, LoginCallback callback) {
        WXMediaMessage.IMediaObject mediaObject = null;
        if (!TextUtils.isEmpty(shareParams.userName)) {
            // 分享到小程序。shareParams.userName 为小程序的原始ID
            final WXMiniProgramObject object = new WXMiniProgramObject();
            mediaObject = object;
            object.webpageUrl = shareParams.webpageUrl;
            object.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            object.userName = shareParams.userName;
            object.path = shareParams.path;
        }
        // Still null only when no userName was given, so the share falls back to a web page.
        if (mediaObject == null) {
            final WXWebpageObject webpage = new WXWebpageObject();
            mediaObject = webpage;
            webpage.webpageUrl = shareParams.webpageUrl;
        }
        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = shareParams.title;
        msg.description = shareParams.description;

        Bitmap thumb = shareParams.thumb;
        if (thumb != null && !thumb.isRecycled()) {
            // An image wider or taller than 100 px is scaled to exactly 100 x 100 without keeping
            // its aspect ratio, so 300 x 150 becomes 100 x 100.
            if (thumb.getWidth() > 100 || thumb.getHeight() > 100) {
                thumb = Bitmap.createScaledBitmap(thumb, 100, 100, true);
            }
            byte[] thumbData = null;
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // ARGB_8888 images become PNG, which keeps alpha and ignores the quality of 80.
                // Other configs become JPEG at quality 80.
                thumb.compress(thumb.getConfig() == Bitmap.Config.ARGB_8888 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, output);
                // Only the scaled copy is recycled; the caller's bitmap is left usable.
                if (thumb != shareParams.thumb) {
                    thumb.recycle();
                }
                thumbData = output.toByteArray();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg.thumbData = thumbData;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // The transaction is "share" followed by the current epoch milliseconds.
        req.transaction = "share" + System.currentTimeMillis();
        req.scene = shareParams.timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        final boolean success = getApi(context).sendReq(req);
        // Share results come back through the login slot, and on success the callback gets "ok".
        replaceAuthCallback(callback, success);
        return success;
    }

    /**
     * Sends the request as given. The pay callback then waits in its own slot for onPayResponse.
     */
    public static boolean sendPay(final Context context, WXPayRequest request, PayCallback callback) {
        final boolean success = getApi(context).sendReq(request);
        replacePayCallback(callback, success);
        return success;
    }

    /**
     * 替换当前等待的回调；旧回调收到空字符串。
     *
     * @param callback 新回调。
     * @param replace  为 false 时新回调立即收到 null。
     */
    static void replaceAuthCallback(LoginCallback callback, boolean replace) {
        // The displaced callback gets "", the same value that a cancel or denial produces.
        if (authCallback != null) {
            authCallback.onResult("");
            authCallback = null;
        }
        if (replace) authCallback = callback;
        else if (callback != null) callback.onResult(null);
    }

    /**
     * 替换当前等待的支付回调；旧回调收到空字符串。
     *
     * @param callback 新回调。
     * @param replace  为 false 时新回调立即收到 null。
     */
    static void replacePayCallback(PayCallback callback, boolean replace) {
        // Same handover as for login, but on the pay slot.
        if (payCallback != null) {
            payCallback.onResult("");
            payCallback = null;
        }
        if (replace) payCallback = callback;
        else if (callback != null) callback.onResult(null);
    }

    /**
     * 微信登录授权、分享及小程序回调。
     *
     * @param resp 微信返回的结果。
     */
    static void onAuthResponse(BaseResp resp) {
        // The slot is cleared before the callback runs. A callback that starts a new request is
        // therefore not completed a second time with "" by replaceAuthCallback.
        final LoginCallback callback = authCallback;
        authCallback = null;
        if (callback == null) return;

        // On success the value depends on the response type: the auth code for login, extMsg for a
        // launch, "ok" for share or pay. Any other type leaves the callback uncalled.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            switch (resp.getType()) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    callback.onResult(((SendAuth.Resp) resp).code);
                    break;
                case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                    callback.onResult(((WXLaunchMiniProgram.Resp) resp).extMsg);
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    callback.onResult("ok");
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    callback.onResult("ok");
                    break;
            }
        } else {
            // Cancel and denial map to "" and every other error code maps to null, so callers can
            // tell a user's choice from a failure.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    callback.onResult("");
                    break;
                default:
                    callback.onResult(null);
            }
        }
    }

    /**
     * 微信支付回调。
     *
     * @param resp 微信返回的结果。
     */
    static void onPayResponse(BaseResp resp) {
        // Taken and cleared before dispatch, for the same reason as in onAuthResponse.
        final PayCallback callback = payCallback;
        payCallback = null;
        if (callback == null) return;

        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            switch (resp.getType()) {
                // Only a success of the pay type reports "ok"; a success of any other type leaves
                // the callback uncalled.
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    callback.onResult("ok");
                    break;
            }
        } else {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    callback.onResult("");
                    break;
                default:
                    callback.onResult(null);
            }
        }
    }

    /**
     * Exchanges the code delivered to the login callback for an Auth. get blocks on the network,
     * so on Android this must run off the main thread. Network and parsing errors propagate to the
     * caller.
     */
    public static Auth fetchAuth(String code) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WX_APP_ID" + "&secret=" + "YOUR_WX_APP_SECRET" + "&grant_type=authorization_code&code=" + code;
        return get(Auth.class, url);
    }

    /**
     * Takes the accessToken and openid of a fetched Auth and loads that user's profile.
     */
    public static User fetchUser(String accessToken, String openid) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
        return get(User.class, url);
    }

    /**
     * Reads the whole response body, builds the JSONObject subclass through its String
     * constructor, then copies values into the subclass's declared fields.
     */
    @Keep
    public static <Data extends JSONObject> Data get(Class<Data> dataClass, String url) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        StringBuilder builder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            // readLine drops line terminators, so lines are rejoined with "\n", with none before
            // the first line.
            if (builder.length() > 0) builder.append("\n");
            builder.append(line);
        }
        String json = builder.toString();
        // The class needs an accessible constructor that takes the JSON string. A malformed body
        // surfaces as an InvocationTargetException wrapping the JSONException.
        Data data = dataClass.getDeclaredConstructor(new Class[]{String.class}).newInstance(json);

        Field fields[] = data.getClass().getDeclaredFields();
        for (Field field : fields) {
            JsonKey anno = field.getAnnotation(JsonKey.class);
            // A field without @JsonKey is looked up by its own name.
            String key = anno != null ? anno.key() : field.getName();
            Object item = data.opt(key);
            // JSON arrays become List<String> through String.valueOf on each element, so [1,"a"]
            // gives ["1","a"].
            if (item instanceof JSONArray) {
                List<String> list = new ArrayList<>();
                JSONArray array = (JSONArray) item;
                for (int i = 0; i < array.length(); i++) {
                    list.add(String.valueOf(array.opt(i)));
                }
                item = list;
            }
            // A missing key leaves the field at its default of null.
            if (item == null) continue;
            // A value whose type does not match the field's type throws ClassCastException.
            field.set(data, field.getType().cast(item));
        }

        return data;
    }

    /**
     * Names the JSON key a field is filled from. RUNTIME retention is what lets get read it by
     * reflection.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface JsonKey {
        String key();
    }

    /**
     * Token response of the code exchange. The raw JSON also stays readable through the JSONObject
     * base.
     */
    @Keep
    public static class Auth extends JSONObject {

        @JsonKey(key = "access_token")
        public String accessToken; // 用户的授权接口调用凭据
        @JsonKey(key = "expires_in")
        public Integer expiresIn; // 有效期
        @JsonKey(key = "refresh_token")
        public String refreshToken; // 用于刷新access_token的刷新令牌
        @JsonKey(key = "openid")
        public String openid; // 用户的唯一标识
        @JsonKey(key = "scope")
        public String scope; // 用户授权的作用域
        @JsonKey(key = "unionid")
        public String unionid; // 用户统一标识

        public Auth(String string) throws JSONException {
            super(string);
        }
    }

    /**
     * Profile response. privilege arrives as a JSON array, and get turns it into strings.
     */
    @Keep
    public static class User extends JSONObject {

        @JsonKey(key = "openid")
        public String openid; // 用户的唯一标识
        @JsonKey(key = "nickname")
        public String nickname; // 用户的昵称
        @JsonKey(key = "sex")
        public Integer sex; // 用户性别
        @JsonKey(key = "province")
        public String province; // 省份
        @JsonKey(key = "city")
        public String city; // 城市
        @JsonKey(key = "country")
        public String country; // 国家
        @JsonKey(key = "headimgurl")
        public String headimgurl; // 用户头像
        @JsonKey(key = "privilege")
        public List<String> privilege; // 用户特权信息
        @JsonKey(key = "unionid")
        public String unionid; // 用户统一标识
        @JsonKey(key = "language")
        public String language;

        public User(String string) throws JSONException {
            super(string);
        }

        /**
         * Pretty-prints with a four-space indent and falls back to the compact form if that fails.
         */
        @Override
        public String toString() {
            try {
                return toString(4);
            } catch (Exception e) {
                e.printStackTrace();
                return super.toString();
            }
        }
    }
}
