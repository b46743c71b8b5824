/*
 * Resets the account password with a phone number and an SMS code. click_get_code asks the server
 * to send a code, and it refuses to do so when PhoneUtil reports that a code was already sent to
 * that number. click_start checks the four inputs in order and submits a reset. On success it
 * updates the saved login password, if remembering is enabled, and the session mobile before
 * closing. Both requests show a loading dialog that the callback dismisses.
 */
package app.ui.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import app.api.ApiConfig;
import app.api.NetworkSubscriber;
import app.api.RetrofitFactory;
import app.base.BaseTitleActivity;
import app.model.ApiResponse;
import app.util.PhoneUtil;
import app.util.Prefs;
import app.util.Session;

import butterknife.BindView;
import butterknife.OnClick;

import com.chaojiguanjia666.R;

public class ActPassword extends BaseTitleActivity {
    @BindView(R.id.phone_bind_num)
    TextView vPhone;
    @BindView(R.id.phone_bind_code)
    TextView vCode;
    @BindView(R.id.phone_bind_pwd)
    TextView vPwd;
    @BindView(R.id.phone_bind_pwd2)
    TextView vPwd2;

    @Override
    protected int getLayoutResId() {
        return R.layout.act_m_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改密码");

        // The number is prefilled from the session, so focus jumps to the code field whenever a
        // number is present.
        vPhone.setText(Session.getUser().mobile);
        if (vPhone.length() > 0)
            vCode.requestFocus();
    }

    @OnClick(R.id.phone_bind_get_code)
    void click_get_code() {
        final String phone = vPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            showToast("请输入手机号");
            return;
        }
        // Only successful sends are recorded below, so a failed send does not block a retry.
        if (PhoneUtil.isCodeSent(phone)) {
            showToast("验证码已发送");
            return;
        }

        getUiHelper().showLoading("验证码发送中...");
        RetrofitFactory.subscribe(ActPassword.this, ApiConfig.getApiService().sendSmsCode(phone), new NetworkSubscriber<ApiResponse>() {
            @Override
            public void handleMessage(ApiResponse result, String serverError) {
                getUiHelper().dismissLoading();

                boolean success = false;
                String message = serverError;
                // The server's msg takes precedence over serverError. If both are empty, a
                // fallback is chosen: a success with an empty msg shows 发送成功, and a null result
                // with no error shows 发送失败.
                if (result != null) {
                    success = result.isSuccess();
                    message = result.msg;
                }
                showToast(!TextUtils.isEmpty(message) ? message : (success ? "发送成功" : "发送失败"));
                if (success)
                    PhoneUtil.markCodeSent(phone);
            }
        });
    }

    @OnClick(R.id.phone_bind_start)
    void click_start() {
        final String phone = vPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            showToast("请输入手机号");
            return;
        }
        final String code = vCode.getText().toString().trim();
        if (code.isEmpty()) {
            showToast("请输入验证码");
            return;
        }
        final String pwd1 = vPwd.getText().toString().trim();
        if (pwd1.isEmpty()) {
            showToast("请输入新密码");
            return;
        }
        final String pwd2 = vPwd2.getText().toString().trim();
        // Only equality is checked, after trimming, so spaces typed at either end of a password
        // are dropped before it is compared and sent.
        if (!pwd2.equals(pwd1)) {
            showToast("两次输入的密码不一致");
            return;
        }

        getUiHelper().showLoading("提交中...");
        RetrofitFactory.subscribe(ActPassword.this, ApiConfig.getApiService().resetPassword(phone, code, pwd1, pwd2), new NetworkSubscriber<ApiResponse>() {
            @Override
            public void handleMessage(ApiResponse result, String serverError) {
                getUiHelper().dismissLoading();

                boolean success = false;
                String message = serverError;
                if (result != null) {
                    success = result.isSuccess();
                    message = result.msg;
                }
                showToast(!TextUtils.isEmpty(message) ? message : (success ? "修改成功" : "修改失败"));
                if (success) {
                    // The new password is stored only when the remember flag, which defaults to
                    // true, is set, so the saved login stays in step with the account.
                    if (Prefs.getBoolean("login_password_remember", true))
                        Prefs.putString("login_password", pwd1);
                    // The phone that was typed replaces the session mobile, since it may differ
                    // from the prefilled one; the screen closes only on success.
                    Session.setUser(Session.getUser().setMobile(phone));
                    finish();
                }
            }
        });
    }
}
