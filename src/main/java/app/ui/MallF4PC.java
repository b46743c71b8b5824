/*
 * Personal center screen: onActivityCreated fills the avatar, nickname and phone from the Session
 * user. Seven menu entries only show a toast asking the user to use the web version. The agreement
 * entry opens ActLogin's agreement page, and exit logs the user out and returns to login.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseMallFragment;
import app.model.UserInfo;
import app.util.Session;

import butterknife.BindView;
import butterknife.OnClick;

import com.chaojiguanjia666.R;

public class MallF4PC extends BaseMallFragment {

    @BindView(R.id.mall_pc_head)    ImageView vHead;
    @BindView(R.id.mall_pc_name)    TextView vName;
    @BindView(R.id.mall_pc_phone)   TextView vPhone;

    @Override
    public int getLayoutId() {
        return R.layout.mall_f4_pc;
    }

    @Override
    public void onActivityCreated() {
        super.onActivityCreated();
        // Assumes Session holds a user; dft_avatar is passed to loadImage as the default image.
        UserInfo user = Session.getUser();
        getUiHelper().loadImage(vHead, user.avatarFull, R.mipmap.dft_avatar);
        vName.setText(user.userNickname);
        vPhone.setText(user.mobile);
    }

    @OnClick(R.id.mall_pc_to_profile)
    void click_to_profile() {
        showLoginTip();
    }

    @OnClick(R.id.mall_pc_order_to_pay)
    void click_order_to_pay() {
        showLoginTip();
    }

    @OnClick(R.id.mall_pc_order_to_send)
    void click_order_to_send() {
        showLoginTip();
    }

    @OnClick(R.id.mall_pc_order_to_take)
    void click_order_to_take() {
        showLoginTip();
    }

    @OnClick(R.id.mall_pc_order_all)
    void click_order_all() {
        showLoginTip();
    }

    @OnClick(R.id.mall_pc_to_address)
    void click_to_address() {
        showLoginTip();
    }

    @OnClick(R.id.mall_pc_to_setting)
    void click_to_setting() {
        showLoginTip();
    }

    @OnClick(R.id.mall_pc_to_agree)
    void click_to_agree() {
        ActLogin.startAgreement(getContext());
    }

    @OnClick(R.id.mall_pc_exit)
    void click_exit() {
        // Session is cleared before the login screen starts, and finishing the activity removes
        // this screen so back can't return to it.
        Session.clear();
        ActLogin.start(getContext());
        getActivity().finish();
    }

    /**
     * Shared by all seven entries that aren't available in the app.
     */
    void showLoginTip() {
        showToast("请登录网页版操作");
    }
}
