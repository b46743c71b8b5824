/*
 * Shows and edits the signed-in user's profile: avatar and QR image, name, phone, parent account,
 * WeChat id, region, work and two yes/no flags. The profileObserver receiver redraws every view
 * from a UserInfo whenever the session user changes. Pull-to-refresh and a successful save both
 * call loadProfile, which stores the fetched user and sends that notification. Saving runs as a
 * chain: onRightClick copies the form into profile, then uploadAvatar and uploadQrcode upload any
 * newly cropped image, and then submitProfile sends the result. The region codes, the work text
 * and the picked image files are kept in fields until a save reads them.
 */
package app.ui.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.api.ApiConfig;
import app.api.NetworkSubscriber;
import app.api.RetrofitFactory;
import app.api.ResultSubscriber;
import app.base.BaseTitleActivity;
import app.base.UiHelper;
import app.model.ApiResponse;
import app.model.Link;
import app.model.UserInfo;
import app.ui.ActCityPicker;
import app.util.PhoneUtil;
import app.util.Session;
import app.util.UserChangeReceiver;
import app.view.KmRefreshLayout;
import app.view.RegionPicker.PickerType;
import app.view.RefreshListener;

import butterknife.BindView;
import butterknife.OnClick;

import com.chaojiguanjia666.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class ActProfile extends BaseTitleActivity {
    @BindView(R.id.profile_auth_code)
    TextView vCode;
    @BindView(R.id.profile_refresh)
    KmRefreshLayout vRefresh;
    @BindView(R.id.profile_avatar)
    ImageView vAvatar;//头像
    @BindView(R.id.profile_qrcode)
    ImageView vQrcode;//二维码
    @BindView(R.id.profile_name)
    TextView vName;//姓名
    @BindView(R.id.profile_phone)
    TextView vPhone;//电话
    @BindView(R.id.profile_location)
    TextView vAddr;//所在地
    @BindView(R.id.profile_work)
    TextView vWork;//职业
    @BindView(R.id.profile_parent)
    TextView vParent;//上线帐号
    @BindView(R.id.profile_weixin)
    TextView vWeixin;//微信号
    @BindView(R.id.profile_has_card)
    RadioGroup vHasCard;//是否持有POS机，1是0否
    @BindView(R.id.profile_has_car)
    RadioGroup vHasCar;//是否持有车辆，1是0否

    /**
     * This object is reused across saves. Each save merges the session user into it and then
     * overwrites the form values, and the upload callbacks set its image URLs before it is sent.
     */
    UserInfo profile = new UserInfo();//头像,姓名,电话,所在地，微信号，二维码，上线帐号，车辆，POS，职业
    /**
     * Both codes come from the shown user and change when the city picker returns a result.
     * onRightClick sends whatever they hold.
     */
    int provinceCode, cityCode;
    /**
     * This value is set from the loaded user or from the work dialog. The save reads this field,
     * not the text shown in vWork.
     */
    String work;
    /** 是否正在上传 */
    boolean uploading;
    /**
     * In each slot, url is the image currently shown for the loaded user, and file is a newly
     * cropped image waiting to be uploaded. file is cleared only after its upload succeeds, so a
     * failed upload is attempted again on the next save.
     */
    PhotoSlot avatarSlot = new PhotoSlot();
    PhotoSlot qrcodeSlot = new PhotoSlot();

    /** 身份列表 */
    String[] workOptions;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        profileObserver.register(null);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.act_m_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setCenterText("个人设置");
        getTitleBar().setRightText("保存");

        // The receiver is registered before refreshUser is called, so it is already in place when
        // refreshUser runs.
        profileObserver.register(this);
        profileObserver.refreshUser();
        vRefresh.setOnRefreshLoadMoreListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                super.onRefresh(refresh);
                // loadProfile ends the refresh gesture in its own callback.
                loadProfile();
            }
        });
    }

    @Override
    protected void onRightClick() {
        // While a save chain is running, another tap only shows the loading indicator again and
        // starts nothing new. This keeps images from being uploaded twice.
        if (uploading) {
            getUiHelper().showLoading("处理中...");
            return;
        }

        final UserInfo user = Session.getUser();
        String phone = vPhone.getText().toString().trim();
        String authCode = null;
        // An empty field keeps the session number and sends no code. A number equal to the session
        // number also sends a null code. Example: the session holds number A and the field holds
        // number B, so the save stops here until a code has been typed.
        if (phone.isEmpty()) {
            phone = user.mobile;
        } else if (!phone.equals(user.mobile)) {
            authCode = vCode.getText().toString().trim();
            if (authCode.isEmpty()) {
                showToast("请输入验证码");
                return;
            }
        }

        String parent = vParent.getText().toString().trim();
        String name = vName.getText().toString().trim();
        String weixin = vWeixin.getText().toString().trim();
        // 是否持有POS机，1是0否
        int hasCard = vHasCard.getCheckedRadioButtonId() == R.id.profile_has_card_yes ? 1 : 0;
        // 是否持有车辆，1是0否
        int hasCar = vHasCar.getCheckedRadioButtonId() == R.id.profile_has_car_yes ? 1 : 0;


        if (profile == null) {
            profile = new UserInfo();
        }
        UserInfo userInfo = profile;

        // The merge must run before the assignments below, so that the form values win over
        // anything the merge copies from the session user.
        userInfo.mergeFrom(user);

        userInfo.parentId = parent;//上线帐号
        userInfo.mobile = phone;//电话
        userInfo.verificationCode = authCode;//验证码
        userInfo.userNickname = name;//名字
        userInfo.wechatAccount = weixin;//微信号
        userInfo.work = work;//职业
        // These codes come from the last user shown or from the city picker, whichever set them
        // most recently.
        userInfo.province = provinceCode;//省
        userInfo.city = cityCode;//市
        userInfo.hasCard = hasCard;//是否持有POS机，1是0否
        userInfo.hasCar = hasCar;//是否持有车辆，1是0否
        // The flag is cleared only in submitProfile's callback. An upload step that never calls
        // back leaves later saves blocked.
        uploading = true;//上传开关
        uploadAvatar();
    }

    /** 上传头像 */
    void uploadAvatar() {
        // With no newly picked avatar, this goes straight to the QR step. Otherwise the file is
        // decoded as RGB_565, which uses 2 bytes per pixel instead of 4 and drops alpha, and then
        // uploaded. The chain moves on to uploadQrcode whatever the result.
        final PhotoSlot slot = avatarSlot;
        if (slot.file == null) {
            uploadQrcode();
        } else {
            getUiHelper().showLoading("上传头像...");//上传图片
            RetrofitFactory.uploadImage(this, BitmapFactory.decodeFile(slot.file.getPath(), new BitmapFactory.Options() {
                {
                    inPreferredConfig = Bitmap.Config.RGB_565;
                }
            }), new ResultSubscriber<Link>() {

                @Override
                public void onModelResult(Link data, String msg, boolean ok) {
                    final String url;
                    if (data != null) {
                        url = data.url;
                        // The file is cleared only on success. After a failure it stays in the
                        // slot, so the next save uploads it again.
                        slot.file = null;
                    } else {
                        url = null;
                        showToast(!TextUtils.isEmpty(msg) ? msg : "头像上传失败");
                    }
                    // Both avatar fields get the same URL. After a failed upload that URL is null.
                    profile.avatar = url;//头像
                    profile.avatarFull = url;//头像全地址
                    uploadQrcode();
                }
            });
        }
    }

    /** 上传二维码 */
    void uploadQrcode() {
        // The same pattern as uploadAvatar: skip when no new file exists, and always continue to
        // submitProfile.
        final PhotoSlot slot = qrcodeSlot;
        if (slot.file == null) {
            submitProfile();
        } else {
            getUiHelper().showLoading("上传二维码...");
            RetrofitFactory.uploadImage(this, BitmapFactory.decodeFile(slot.file.getPath(), new BitmapFactory.Options() {
                {
                    inPreferredConfig = Bitmap.Config.RGB_565;
                }
            }), new ResultSubscriber<Link>() {

                @Override
                public void onModelResult(Link data, String msg, boolean ok) {
                    final String url;
                    if (data != null) {
                        url = data.url;
                        slot.file = null;
                    } else {
                        url = null;
                        showToast(!TextUtils.isEmpty(msg) ? msg : "二维码上传失败");
                    }
                    profile.wxQrcode = url;
                    submitProfile();
                }
            });
        }
    }

    /** 上传个人资料 */
    void submitProfile() {
        // This is the only step that resets uploading, and it does so on both success and failure,
        // so the user can save again. After a successful save, loadProfile's callback dismisses
        // the loading indicator a second time.
        getUiHelper().showLoading("上传中...");
        RetrofitFactory.subscribe(this, ApiConfig.getApiService().updateProfile(profile), new ResultSubscriber<String>() {
            @Override
            public void onModelResult(String data, String msg, boolean ok) {
                uploading = false;
                getUiHelper().dismissLoading();
                showToast(!TextUtils.isEmpty(msg) ? msg : (ok ? "保存成功" : "保存失败"));
                if (ok) {
                    loadProfile();
                }
            }
        });
    }

    /** 加载个人资料 */
    void loadProfile() {
        // finishRefresh receives whether data arrived, so a failed load ends the pull gesture as a
        // failure. A non-null result replaces the session user, and the notification that follows
        // makes profileObserver redraw the form.
        RetrofitFactory.subscribe(this, ApiConfig.getApiService().getProfile(), new ResultSubscriber<UserInfo>() {
            @Override
            public void onModelResult(UserInfo data, String msg, boolean ok) {
                vRefresh.finishRefresh(data != null);
                getUiHelper().dismissLoading();
                if (data != null) {
                    Session.setUser(data);
                    UserChangeReceiver.notifyUserChanged(ActProfile.this);
                }
            }
        });
    }

    /** 刷新资料 */
    final UserChangeReceiver profileObserver = new UserChangeReceiver() {
        // Every value is reset to empty first, so a null user clears the form instead of leaving
        // stale text. provinceCode and cityCode are assigned only when a user is present, and a
        // pending slot.file is never touched here.
        @Override
        public void updateUser(UserInfo user) {
            avatarSlot.url = qrcodeSlot.url = null;
            String name = null, parent = null, phone = null, area = null, weixin = null;
            work = null;
            boolean hasCard = false, hasCar = false;
            if (user != null) {
                avatarSlot.url = user.avatarFull;//头像
                name = user.userNickname;//姓名
                parent = user.parentId;//上线帐号
                phone = user.mobile;//电话
                work = user.work;//职业
                weixin = user.wechatAccount;//微信号
                qrcodeSlot.url = user.wxQrcode;//二维码
                hasCard = user.hasCard == 1;//是否持有POS机，1是0否
                hasCar = user.hasCar == 1;//是否持有车辆，1是0否
                provinceCode = user.province;//省
                cityCode = user.city;//市
                String prov = user.provinceName;
                String city = user.cityName;
                // The province and city names are joined with no separator, and empty parts are
                // skipped. Example: a province name with an empty city name shows only the
                // province name.
                StringBuilder buf = new StringBuilder();

                if (!TextUtils.isEmpty(prov)) {
                    buf.append(prov);
                }
                if (!TextUtils.isEmpty(city)) {
                    buf.append(city);
                }
                area = buf.toString();//地区
            }
            getUiHelper().loadImage(vAvatar, avatarSlot.url, R.mipmap.dft_avatar);
            getUiHelper().loadImage(vQrcode, qrcodeSlot.url, 0);
            vName.setText(name);
            vParent.setText(parent);
            vPhone.setText(phone);
            vAddr.setText(area);
            vWork.setText(work);
            vWeixin.setText(weixin);//微信号
            // One button in each group is always checked, because a false or missing flag selects
            // the no button.
            vHasCard.check(hasCard ? R.id.profile_has_card_yes : R.id.profile_has_card_no);
            vHasCar.check(hasCar ? R.id.profile_has_car_yes : R.id.profile_has_car_no);
        }
    };

    /** 验证码 */
    @OnClick(R.id.profile_send_code)
    void click_send() {
        // The code goes to whatever number is currently typed. onRightClick then requires that
        // code whenever this number differs from the session number.
        final String phone = vPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            showToast("请输入手机号码");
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
                    boolean ok = false;
                    String msg = errorMsg;
                    if (result != null) {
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

    @OnClick({R.id.profile_avatar, R.id.profile_qrcode})
    void click_image(View view) {
        // The dialog gets the URL of the loaded user, not a newly cropped file that has not been
        // saved yet.
        boolean isAvatar = view.getId() == R.id.profile_avatar;
        getUiHelper().showPhotoDialog(isAvatar ? avatarSlot.url : qrcodeSlot.url);
    }

    /** 选择图片 */
    @OnClick({R.id.profile_avatar_item, R.id.profile_qrcode_item})
    void click_pick(View view) {
        // There are two steps: the system image picker, then a square crop of at most 360x360
        // written to a new timestamp-named jpg in the external cache directory. The preview and
        // slot.file change only when the crop returns ok, so cancelling either step leaves the
        // slot as it was.
        boolean isAvatar = view.getId() == R.id.profile_avatar_item;
        final PhotoSlot slot = isAvatar ? avatarSlot : qrcodeSlot;
        final ImageView target = isAvatar ? vAvatar : vQrcode;
        getUiHelper().startForResult(new UiHelper.ResultCallback() {
            @Override
            public Intent getIntent() {
                return new Intent(Intent.ACTION_PICK).setType("image/*");
            }

            @Override
            protected void onResult(boolean ok, Intent data) {
                final Uri origin = ok && data != null ? data.getData() : null;
                if (origin != null) {
                    final File result = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
                    getUiHelper().startForResult(new UiHelper.ResultCallback() {
                        @Override
                        public Intent getIntent() {
                            return Crop.of(origin, Uri.fromFile(result))
                                    .withAspect(1, 1)
                                    .withMaxSize(360, 360)
                                    .getIntent(getActivity());
                        }

                        @Override
                        protected void onResult(boolean ok, Intent data) {
                            if (ok) {
                                getUiHelper().loadImage(target, result, 0);
                                slot.file = result;
                            }
                        }
                    });
                }
            }
        });
    }

    /** 选择地区 */
    @OnClick(R.id.profile_location_item)
    void click_city() {
        // The picker result updates the codes and the location text directly. Nothing is sent
        // until the next save.
        final TextView addr = (TextView) findViewById(R.id.profile_location);
        getUiHelper().startForResult(new UiHelper.ResultCallback() {
            @Override
            public Intent getIntent() {
                return ActCityPicker.newIntent(PickerType.CITY);
            }

            @Override
            protected void onResult(boolean ok, Intent data) {
                // The codes and text change only when a result can be read from data, so backing
                // out of the picker leaves the region unchanged.
                ActCityPicker.CityResult rst = ActCityPicker.getResult(data);
                if (rst != null) {
                    StringBuilder buf = new StringBuilder();
                    provinceCode = rst.provinceCode;//省
                    cityCode = rst.cityCode;//市
                    if (!TextUtils.isEmpty(rst.provinceName)) {
                        buf.append(rst.provinceName);
                    }
                    if (!TextUtils.isEmpty(rst.cityName)) {
                        buf.append(rst.cityName);
                    }
                    addr.setText(buf);
                }
            }


        });
    }

    /** 选择身份 */
    @OnClick(R.id.profile_work_item)
    void click_work() {
        // workOptions has three states: null means not loaded, an empty array means a request is
        // in flight, and a non-empty array means the list is ready. A tap while a request is in
        // flight only shows the loading indicator and sends no second request.
        if (workOptions != null && workOptions.length > 0) {
            new AlertDialog.Builder(this)
                    .setItems(workOptions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index of the tapped item in workOptions, so the stored
                            // work is the text of the item shown.
                            String text = workOptions[which];
                            work = text;
                            vWork.setText(text);
                        }
                    })
                    .show();
        } else {
            getUiHelper().showLoading("加载身份列表...");
            if (workOptions == null) {
                workOptions = new String[0];
                RetrofitFactory.subscribe(this, ApiConfig.getApiService().getWorkList(), new NetworkSubscriber<ApiResponse>() {
                    @Override
                    public void handleResult(ApiResponse result, Throwable err) {
                        getUiHelper().dismissLoading();
                        boolean loaded = false;
                        try {
                            Object data = result != null ? result.data : null;
                            if (data instanceof Map) {//如果是map集合
                                // The map's values become the options in the map's iteration
                                // order, and its keys are dropped. Example: a map with two entries
                                // gives a two-item array made from their toString values.
                                Collection list = ((Map) data).values();
                                if (list.size() > 0) {
                                    String[] values = new String[list.size()];
                                    Iterator iter = list.iterator();
                                    for (int index = 0; iter.hasNext(); index++) {
                                        values[index] = iter.next().toString();
                                    }
                                    workOptions = values;
                                    // Calling click_work again now takes the first branch and
                                    // opens the dialog with the loaded list.
                                    click_work();
                                    loaded = true;
                                }
                            }
                        } catch (Exception ex) {
                            // Any exception here, for example a null value in the map, falls
                            // through to the failure path below.
                            ex.printStackTrace();
                        }
                        if (!loaded) {
                            // Resetting to null, and not to the empty array, lets the next tap
                            // send the request again.
                            workOptions = null;
                            showToast("身份列表加载失败");
                        }
                    }
                });
            }
        }
    }

    /** 照片缓存 */
    static class PhotoSlot {
        /** 图片地址 */
        public Object url;
        /** 新照片地址 */
        public File file;
    }
}
