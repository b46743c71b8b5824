/*
 * Lets the user bind a mobile number to the signed-in account. It prefills the number from the
 * session, asks the server to send an SMS code, and submits the number and code to the
 * update-mobile call. A code request for a number is refused once PhoneUtil has marked that
 * number, and the mark is set only after the server reports success. A submit starts with type 0.
 * If the server answers code -1, the user must confirm a dialog, and then the same number and code
 * are sent again with type 1. On success the session user is stored with the new number, change
 * listeners are notified and the activity closes.
 */
package app.ui.menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import app.api.ApiConfig;
import app.api.NetworkSubscriber;
import app.api.RetrofitFactory;
import app.base.BaseTitleActivity;
import app.base.UiHelper;
import app.model.ApiResponse;
import app.model.UserInfo;
import app.util.PhoneUtil;
import app.util.Session;
import app.util.UserChangeReceiver;

import butterknife.BindView;
import butterknife.OnClick;

import com.chaojiguanjia666.R;

/**
 * 绑定手机
 */

public class ActPhoneBind extends BaseTitleActivity {
    /**
     * Both fields are package-visible so that ActPhoneBind_ViewBinding, in the same package, can
     * assign them and later set them to null.
     */
    @BindView(R.id.phone_bind_num)
    TextView vPhone;
    @BindView(R.id.phone_bind_code)
    TextView vCode;

    @Override
    protected int getLayoutResId() {
        return R.layout.act_m_auth_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("手机绑定");

        // If the session already holds a number, focus moves to the code field and the user only
        // has to type the code.
        vPhone.setText(Session.getUser().mobile);
        if(vPhone.length() > 0){
            vCode.requestFocus();
        }
    }

    @OnClick(R.id.phone_bind_get_code)
    void click_get_code() {
        final String phone = vPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            showToast("请输入手机号");
        } else if (PhoneUtil.isCodeSent(phone)) {
            showToast("验证码已发送");
        } else {
            getUiHelper().showLoading("验证码发送中...");
            RetrofitFactory.subscribe(this, ApiConfig.getApiService().sendSmsCode(
                    phone
            ), new NetworkSubscriber<ApiResponse>() {
                @Override
                public void handleMessage(ApiResponse result, String errorMsg) {
                    getUiHelper().dismissLoading();
                    // The server text takes priority. errorMsg is used only when there is no
                    // result, and the generic success or failure text is used only when the chosen
                    // message is empty. Example: a null result with errorMsg "timeout" shows
                    // "timeout", while a successful result with an empty msg shows the success
                    // text.
                    boolean ok = false;
                    String msg = errorMsg;
                    if(result != null) {
                        ok = result.isSuccess();
                        msg = result.msg;
                    }
                    showToast(!TextUtils.isEmpty(msg) ? msg : (ok ? "发送成功" : "发送失败"));

                    if (ok) {
                        PhoneUtil.markCodeSent(phone);
                    }
                }
            });
        }
    }

    @OnClick(R.id.phone_bind_start)
    void click_start() {
        String phone = vPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            showToast("请输入手机号");
        } else {
            String code = vCode.getText().toString().trim();
            if (code.isEmpty()) {
                showToast("请输入验证码");
            } else {
                // Type 0 is always the first attempt. Type 1 is only ever sent from the
                // confirmation dialog.
                bindPhone(phone, code, 0);
            }
        }
    }

    /**
     * The type != 1 guard lets the dialog appear at most once per chain. Example: the type 0 call
     * gets code -1, so the dialog opens; confirming sends type 1; if that call also gets -1, it
     * falls through to isSuccess and shows a toast instead of opening the dialog again.
     */
    void bindPhone(final String phone, final String code, final int type) {
        getUiHelper().showLoading("提交中...");
        RetrofitFactory.subscribe(this, ApiConfig.getApiService().updateMobile(phone, code, type), new NetworkSubscriber<ApiResponse<String>>() {
            @Override
            public void handleMessage(ApiResponse<String> result, String errorMsg) {
                getUiHelper().dismissLoading();
                boolean ok = false;
                String msg = errorMsg;
                if (result != null) {
                    msg = result.msg;
                    // 手机号已被其他帐号使用，确认后以 type 1 重新提交
                    if(type != 1 && result.code == -1) {
                        if(TextUtils.isEmpty(msg)) {
                            msg = "该手机号已存在，继续操作将删除原帐号";
                        }
                        // The dialog cannot be cancelled, so the user has to choose one of the two
                        // buttons. Cancel just leaves the form as it is.
                        getUiHelper().showDialog(new UiHelper.AlertOptions(msg) {
                            @Override
                            public boolean isCancelable() {
                                return false;
                            }

                            @Override
                            public CharSequence getNegativeText() {
                                return "取消";
                            }

                            @Override
                            public CharSequence getPositiveText() {
                                return "确定";
                            }

                            @Override
                            public boolean onPositiveClick(DialogInterface dialog) {
                                bindPhone(phone, code, 1);
                                return false;
                            }
                        });
                        // This return skips the toast and the success branch. The loading
                        // indicator has already been dismissed above.
                        return;
                    } else {
                        ok = result.isSuccess();
                    }
                }
                showToast(!TextUtils.isEmpty(msg) ? msg : (ok ? "绑定成功" : "绑定失败"));

                if(ok) {
                    // Other screens learn about the new number through notifyUserChanged. The
                    // profile screen's receiver, for example, redraws its fields from the stored
                    // user.
                    UserInfo user = Session.getUser();
                    Session.setUser(user.setMobile(phone));

                    UserChangeReceiver.notifyUserChanged(ActPhoneBind.this);
                    finish();
                }
            }
        });
    }
}
