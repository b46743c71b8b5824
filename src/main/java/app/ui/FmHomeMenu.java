/*
 * Drives the home menu screen. A UserChangeReceiver fills the avatar, name, level badge and
 * push-sound switch from the current user, and click handlers open the profile, web pages, phone
 * binding or cache screens. The receiver gets the context once the view exists and null on
 * destroy. The sound switch changes the session's UserInfo before the request to the server, and
 * puts it back if the call fails. Logout clears the session, announces the user change, opens
 * login and finishes the host activity.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiConfig;
import app.api.ResultSubscriber;
import app.api.RetrofitFactory;
import app.base.BaseFragment;
import app.base.UiHelper;
import app.model.UserInfo;
import app.push.PushInit;
import app.ui.menu.ActClearCache;
import app.ui.menu.ActPhoneBind;
import app.ui.menu.ActProfile;
import app.util.Session;
import app.util.UserChangeReceiver;

import butterknife.BindView;
import butterknife.OnClick;

import com.chaojiguanjia666.R;

public class FmHomeMenu extends BaseFragment {
  @BindView(R.id.home_user_avatar) ImageView vAvatar;
  @BindView(R.id.home_user_name) TextView vName;
  @BindView(R.id.home_user_level) ImageView vLevel;
  @BindView(R.id.home_user_level_name) TextView vLevelName;
  @BindView(R.id.home_sound_swith) CompoundButton vSound;


  @Override
  public void onDestroy() {
    super.onDestroy();

    // Counterpart of register(getContext()) in onViewCreated.
    if (userListener != null) userListener.register(null);
  }

  @Override
  public int getLayoutId() {
    return R.layout.act_home_menu;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Registered here, after the view exists, because updateUser writes straight into the bound
    // views.
    userListener.register(getContext());
  }


  @OnClick(R.id.home_user_avatar) void click_head() {
    getUiHelper().startActivity(ActProfile.class);
  }

  @OnClick(R.id.home_user_name) void click_name() {
    // With a session token the name opens the profile; without one it starts login instead. The
    // avatar handler above opens the profile either way.
    if (Session.hasToken()) {
      //获取用户信息
      getUiHelper().startActivity(ActProfile.class);
    } else {
      //登录
      ActLogin.start(getContext());
    }
  }

  @OnClick(R.id.home_system_msg) void click_msg() {
    startActivity(ActWeb.newIntent(ApiConfig.resolveUrl("message/total")));
  }

  @OnClick(R.id.home_name_auth) void click_auth() {
    startActivity(ActWeb.newIntent(ApiConfig.resolveUrl("user/certify")));
  }

  @OnClick(R.id.home_phone_bind) void click_bind() {
    getUiHelper().startActivity(ActPhoneBind.class);
  }

  @OnClick(R.id.home_customer_service) void click_service() {
    startActivity(ActWeb.newIntent(ApiConfig.resolveUrl("user/CustomerService")));
  }

  @OnClick(R.id.home_about_us) void click_about() {
    startActivity(ActWeb.newIntent(ApiConfig.resolveUrl("tool/videoIntroduce")));
  }

  @OnClick(R.id.home_sound) void click_sound() {
    // Does nothing when no user is in the session. Otherwise the switch and the cached UserInfo
    // are flipped before the request, so the UI responds at once: with push on, the switch goes
    // off, appMsgPush is set off, and that profile is sent.
    UserInfo user = Session.getUser();
    if (user != null) {
      boolean pushOn = user.isAppMsgPushOn();
      vSound.setChecked(!pushOn);

      user.setAppMsgPush(!pushOn);
      RetrofitFactory.subscribe(this,
          ApiConfig.getApiService().updateProfile(user),
          new ResultSubscriber<String>() {
            @Override
            public void onModelResult(String result, String message, boolean success) {
              // On failure both the switch and the user flag go back to the captured pushOn value,
              // and a server message is toasted only when it is non-empty. On success the flipped
              // state stays.
              if (!success) {
                //不成功 还原 消息显示
                vSound.setChecked(pushOn);
                user.setAppMsgPush(pushOn);

                if (!TextUtils.isEmpty(message)) {
                  FmHomeMenu.this.showToast(message);
                }
              }
            }
          });
    }
  }

  @OnClick(R.id.home_account_manage) void click_manage() {
    startActivity(ActWeb.newIntent(ApiConfig.resolveUrl("user/AccountManagement")));
  }

  @OnClick(R.id.home_clear_cache) void click_clear() {
    getUiHelper().startActivity(ActClearCache.class);
  }

  @OnClick(R.id.home_logout) void click_logout() {
    // The confirmation dialog is offered only when a token exists; without one this button does
    // nothing.
    if (Session.hasToken()) {
      //显示退出登录对话框
      getUiHelper().showDialog(new UiHelper.AlertOptions() {
        @Override
        public CharSequence getMessage() {
          return "确定退出登录？";
        }

        @Override
        public CharSequence getNeutralText() {
          return "返回";
        }

        @Override
        public CharSequence getPositiveText() {
          return "确定";
        }

        @Override
        public boolean onPositiveClick(DialogInterface dialog) {
          //退出登录的方法
          Session.clear();
          // The session is cleared before listeners are notified, and the host activity is
          // finished only after login has been started.
          UserChangeReceiver.notifyUserChanged(FmHomeMenu.this.getContext());

          ActLogin.start(FmHomeMenu.this.getContext());
          FmHomeMenu.this.getActivity().finish();
          return false;
        }
      });
    }
  }


  UserChangeReceiver userListener = new UserChangeReceiver() {
    @Override
    public void updateUser(UserInfo user) {
      // Defaults describe the logged-out state: no avatar URL, so the default avatar image is
      // loaded; a not-logged-in name; no level name; badge resource 0; sound on.
      String avatarUrl =null, name = "未登录" , levelName = null;
      int res = 0;
      boolean sound = true;

      // A user counts as logged in only when both the object and its id are non-null.
      if (user != null && user.id != null) {//登录成功
        //绑定消息接口
        PushInit.bindAlias(FmHomeMenu.this.getContext(), user.id);

        // Overwrites the static ApiConfig.baseUrl with the user's web domain, falling back through
        // valueOrDefault, on every logged-in update.
        ApiConfig.baseUrl = ApiConfig.valueOrDefault(user.webDomain, "");

        avatarUrl = user.avatarFull;
        name = user.userNickname;
        levelName = user.levelName;

        // level and buyLevel are combined as level*100+buyLevel, so level 2 with buyLevel 20 gives
        // 2020 and picks level_05. Any pair outside levels 1 to 3 and buy levels 10, 20 or 30
        // falls to level_00.
        switch (user.level * 100 + user.buyLevel) {

          case 1010:
            res=R.mipmap.level_01;
            break;
          case 1020:
            res=R.mipmap.level_02;
            break;
          case 1030:
            res=R.mipmap.level_03;
            break;
          case 2010:
            res=R.mipmap.level_04;
            break;
          case 2020:
            res=R.mipmap.level_05;
            break;
          case 2030:
            res=R.mipmap.level_06;
            break;
          case 3010:
            res=R.mipmap.level_07;
            break;
          case 3020:
            res=R.mipmap.level_08;
            break;
          case 3030:
            res=R.mipmap.level_09;
            break;

          default:
            res=R.mipmap.level_00;
            break;
        }

        // Only an appMsgPush value of exactly 1 counts as enabled.
        sound = user.appMsgPush == 1;
      }

      getUiHelper().loadImage(vAvatar, avatarUrl, R.mipmap.dft_avatar);
      vName.setText(name);
      vLevelName.setText(levelName);
      vLevel.setImageResource(res);
      vSound.setChecked(sound);
    }
  };

}
