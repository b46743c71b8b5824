/*
 * Shows the account management screen. It fills in the signed-in user's mobile number from the
 * session and sends each settings row to its own screen. The row that opens the account-switching
 * web page appears only when the user's level check passes.
 */
package app.ui.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.ApiConfig;
import app.base.BaseTitleActivity;
import app.model.UserInfo;
import app.ui.ActWeb;
import app.util.Session;

import butterknife.BindView;
import butterknife.OnClick;

import com.chaojiguanjia666.R;

/**
 * 账号管理
 */
public class ActAccountManage extends BaseTitleActivity {

  @BindView(R.id.manage_phone_num) TextView vPhone;

  @Override protected int getLayoutResId() {
    return R.layout.act_m_account_manage;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("账号管理");

    UserInfo u = Session.getUser();
    vPhone.setText(u.mobile);
    // GONE removes the row from layout and touch, so its click handler stays bound but cannot
    // fire.
    findViewById(R.id.manage_accounts).setVisibility(u.isFullLevel() ? View.VISIBLE : View.GONE);
  }

  @OnClick(R.id.manage_phone) void click_phone() {
    getUiHelper().startActivity(ActPhoneBind.class);
  }

  @OnClick(R.id.manage_login_password) void click_login_password() {
    getUiHelper().startActivity(ActPassword.class);
  }

  @OnClick(R.id.manage_gesture_password) void click_gesture_password() {
    getUiHelper().startActivity(ActPasswordLock.class);
  }

  @OnClick(R.id.manage_accounts) void click_accounts() {
    startActivity(ActWeb.newIntent(ApiConfig.resolveUrl("user/toggleAccount")));
  }
}
