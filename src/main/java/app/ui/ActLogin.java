/*
 * Signs the user in either with phone and password or through WeChat, and on success stores the
 * session and opens the home screen. Both paths end in onLogin, which checks the answer, saves the
 * token and user in Session, tells listeners the user changed, and opens ActHome. The WeChat path
 * first gets a code through WXUtil.sendAuth. A worker thread then trades the code for WeChat's
 * user data, and the app's snsLogin call runs on the main thread. The remember checkbox decides
 * after each password attempt whether the password is kept in Prefs. A version check compares the
 * installed versionCode with the server's.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import app.api.ApiConfig;
import app.api.RetrofitFactory;
import app.api.ResultSubscriber;
import app.base.BaseActivity;
import app.model.UserInfo;
import app.model.VersionInfo;
import app.tencent.wxapi.LoginCallback;
import app.tencent.wxapi.WXUtil;
import app.ui.menu.ActPassword;
import app.util.Prefs;
import app.util.Session;
import app.util.UserChangeReceiver;

import com.chaojiguanjia666.R;
import com.google.gson.Gson;

/**
 * Login by phone and password, or through WeChat. The password is remembered under the keys that
 * ActPassword also writes.
 */
public class ActLogin extends BaseActivity {
    EditText vPhone;
    EditText vPwd;
    CheckBox vRemember;

    /** Also called with the application context (session expiry), hence the new task. */
    public static void start(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
        // context.
        context.startActivity(new Intent(context, ActLogin.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void startAgreement(Context context) {
        context.startActivity(ActWeb.newIntent(ApiConfig.resolveUrl("user/agreement")));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.act_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pre-fills the phone from the user kept in Session.
        vPhone.setText(Session.getUser().mobile);
        // When nothing was saved yet, remember starts checked.
        boolean remember = Prefs.getBoolean("login_password_remember", true);
        vRemember.setChecked(remember);
        if (remember)
            vPwd.setText(Prefs.getString("login_password", ""));
    }

    void click_login_start() {
        // The phone is trimmed but the password is not, so spaces in a password count.
        final String phone = vPhone.getText().toString().trim();
        final String pwd = vPwd.getText().toString();
        if (phone.isEmpty()) {
            showToast("请输入手机号");
            return;
        }
        if (pwd.isEmpty()) {
            showToast("请输入密码");
            return;
        }
        // The loading shown here is dismissed in onLogin on every outcome.
        getUiHelper().showLoading("登录中...");
        RetrofitFactory.subscribe(this, ApiConfig.getApiService().login(phone, pwd, "android"), new ResultSubscriber<UserInfo>() {
            @Override
            public void onModelResult(UserInfo user, String message, boolean success) {
                // Saved after every answer, success or failure; an unchecked box stores "" and so
                // clears a kept password.
                Prefs.putBoolean("login_password_remember", vRemember.isChecked());
                Prefs.putString("login_password", vRemember.isChecked() ? pwd : "");
                onLogin(user, message, success);
            }
        });
    }

    void onLogin(UserInfo user, String message, boolean success) {
        getUiHelper().dismissLoading();
        // A failed call, a missing user or an empty token are all failures; the server's message
        // is preferred over the fixed text.
        if (!success || user == null || TextUtils.isEmpty(user.token)) {
            showToast(!TextUtils.isEmpty(message) ? message : "登录失败");
            return;
        }
        // Token and user are stored before the broadcast, so receivers read the new user.
        Session.setToken(user.token);
        Session.setUser(user);
        UserChangeReceiver.notifyUserChanged(this);
        startActivity(new Intent(this, ActHome.class));
        finish();
    }

    void click_login_wx() {
        // The callback follows LoginCallback's values: null is a failure toast, "" is a cancel and
        // does nothing, and any other value is the code.
        boolean sent = WXUtil.sendAuth(this, new LoginCallback() {
            @Override
            public void onResult(String code) {
                if (code == null)
                    showToast("微信授权失败");
                else if (!code.isEmpty())
                    loginByWechat(code);
            }
        });
        // false means the request never reached WeChat, so the phone login is suggested.
        if (!sent)
            showToast("无法打开微信，请使用手机号登录");
    }

    /** WeChat's own sign-in service answers on a network thread; the app's login then follows. */
    void loginByWechat(final String code) {
        getUiHelper().showLoading("登录中...");
        // The WeChat token and user calls are network requests, which Android does not allow on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = null, sign = null;
                try {
                    // Any exception in either call leaves data null, which becomes the failure
                    // path below.
                    WXUtil.Auth auth = WXUtil.fetchAuth(code);
                    data = WXUtil.fetchUser(auth.accessToken, auth.openid).toString();
                    // The openid goes to the server as the sign.
                    sign = auth.openid;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String userData = data, userSign = sign;
                // Back on the main thread, because onLogin updates views and the request is
                // subscribed from here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (userData == null) {
                            onLogin(null, "微信授权失败", false);
                            return;
                        }
                        RetrofitFactory.subscribe(ActLogin.this, ApiConfig.getApiService().snsLogin(userData, userSign, "wechat", "android"), new ResultSubscriber<UserInfo>() {
                            @Override
                            public void onModelResult(UserInfo user, String message, boolean success) {
                                onLogin(user, message, success);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    void click_find_pwd() {
        startActivity(new Intent(this, ActPassword.class));
    }

    void click_login_agree() {
        startAgreement(this);
    }

    void click_login_version() {
        // A failed lookup leaves 0, so any server version above 0 counts as newer.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        final int current = versionCode;
        RetrofitFactory.subscribe(this, ApiConfig.getApiService().getVersion(current, "android"), new ResultSubscriber<Object>() {
            @Override
            public void onModelResult(Object data, String message, boolean success) {
                Gson gson = new Gson();
                // The generic Object result is reshaped through a JSON tree into VersionInfo; null
                // data gives null info.
                VersionInfo info = data == null ? null : gson.fromJson(gson.toJsonTree(data), VersionInfo.class);
                if (info == null) {
                    showToast(!TextUtils.isEmpty(message) ? message : "获取版本失败");
                } else if (info.version > current) {
                    getUiHelper().showAlert("发现新版本 " + info.versionShort + "\n" + info.changelog);
                } else {
                    showToast("已是最新版本");
                }
            }
        });
    }
}
