/*
 * Drives a three-step identity check screen. Step 1 collects front, back and face photos, step 2
 * collects the text fields, and step 3 shows the verified state. On create it shows step 1 and
 * asks the server for the stored record through loadAuthInfo, which jumps to step 3 when the
 * response reports success. Each photo slot opens the camera or the gallery through pickImage;
 * camera shots of the card sides return OCR results that prefill the text fields, and every image
 * is then cropped and kept in that slot's File field. click_start needs all three files before it
 * shows step 2, and click_start2 validates the fields, encodes the images into authRequest and
 * calls submitAuth, which reloads on success or returns to step 1 on failure.
 */
package app.ui.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiConfig;
import app.api.NetworkSubscriber;
import app.api.ResultSubscriber;
import app.api.RetrofitFactory;
import app.base.BaseTitleActivity;
import app.base.UiHelper;
import app.model.ApiResponse;
import app.model.Auth;
import app.model.IdentityVerification;
import app.ui.ActDetect;
import app.ui.ActDetectFace;
import app.util.BitmapUtils;
import ocr.OcrIntent;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.chaojiguanjia666.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActAuthNameOld extends BaseTitleActivity {

    @BindView(R.id.auth_name_step1)
    View vStep1;
    @BindView(R.id.auth_name_step2)
    View vStep2;
    @BindView(R.id.auth_name_step3)
    View vStep3;

    @BindView(R.id.auth_name_card_a)
    ImageView vCardA;
    @BindView(R.id.auth_name_card_b)
    ImageView vCardB;
    @BindView(R.id.auth_name_card_c)
    ImageView vCardC;

    @BindView(R.id.auth_name_name)
    TextView vName;
    @BindView(R.id.auth_name_id)
    TextView vIdcard;
    @BindView(R.id.auth_name_org)
    TextView vOrg;
    @BindView(R.id.auth_name_address)
    TextView vAddress;
    @BindView(R.id.auth_name_date1)
    TextView vDate1;
    @BindView(R.id.auth_name_date2)
    TextView vDate2;

    /**
     * Created by click_start on the first pass and reused on later attempts; click_start2
     * overwrites every field it sets before submitAuth sends it.
     */
    IdentityVerification authRequest;
    /**
     * Typed as Object because each one holds null, an empty string after loadAuthInfo finds a
     * record, or the cropped File; click_card_long passes it as-is to showPhotoDialog.
     */
    Object cardAPhoto;
    Object cardBPhoto;
    Object cardCPhoto;

    /**
     * Set only after a crop succeeds in pickImage; click_start checks that all three are non-null,
     * and click_start2 decodes them from these paths.
     */
    File cardAFile;
    File cardBFile;
    File cardCFile;

    /**
     * True from the moment click_start2 commits to a submission until submitAuth's response
     * arrives; while true, both start handlers only show a loading message and return.
     */
    boolean busy;
    /**
     * Taken from the load response's success flag; when the response is null it keeps its previous
     * value.
     */
    boolean verified;

    @Override
    protected int getLayoutResId() {
        return R.layout.act_m_auth_name_123;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle("实名认证");
        showStep(1);

        getUiHelper().showLoading(null);
        loadAuthInfo();
    }

    /**
     * Hides all three panels before showing the requested one, so exactly one is visible for 1, 2
     * or 3, and any other value leaves all three hidden.
     */
    void showStep(int step) {
        vStep1.setVisibility(View.GONE);
        vStep2.setVisibility(View.GONE);
        vStep3.setVisibility(View.GONE);
        switch (step) {
            case 1:
                vStep1.setVisibility(View.VISIBLE);
                break;
            case 2:
                vStep2.setVisibility(View.VISIBLE);
                break;
            case 3:
                vStep3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fetches the stored record and copies it into the text fields. The handler dismisses the
     * loading indicator first, so every caller must show it before calling this.
     */
    void loadAuthInfo() {
        RetrofitFactory.subscribe(this, ApiConfig.getApiService().getIdCard(), new ResultSubscriber<Auth>() {
            @Override
            public void handleModel(ApiResponse<Auth> rsp,String errmsg) {
                getUiHelper().dismissLoading();

                String realname = null;
                String idcard = null;
                String org = null;
                String date1 = null;
                String date2 = null;

                // A null response leaves the fields, the photo objects and verified untouched; the
                // toast below can then still fire if verified was already true.
                if (rsp != null) {
                    verified = rsp.isSuccess();
                    errmsg =rsp.msg;
                    Auth auth = rsp.data;
                    // The photo objects are reset to null and become an empty string only when a
                    // record exists, while the File fields keep whatever crops the user made.
                    cardAPhoto = null;
                    cardBPhoto = null;
                    if (auth != null) {
                        realname = auth.realname;
                        idcard = auth.idcard;
                        org = auth.office;
                        date1 = auth.startDate;
                        date2 = auth.endDate;
                        cardAPhoto = "";
                        cardBPhoto = "";
                    }

                    // When the response carries no data the locals are still null, so these calls
                    // clear the fields; vAddress is not touched here.
                    vName.setText(realname);
                    vIdcard.setText(idcard);
                    vOrg.setText(org);
                    vDate1.setText(date1);
                    vDate2.setText(date2);
                }

                // Prefers the server message and falls back to the default text only when that
                // message is empty.
                if (verified) {
                    showToast(TextUtils.isEmpty(errmsg) ? "已实名" : errmsg);
                    showStep(3);
                }
            }
        });
    }

    /**
     * Copies only non-empty OCR fields, so data from one side doesn't erase what the other side
     * filled in. For example, scanning the front sets name, number and address, and a later back
     * scan adds the issuing office and dates.
     */
    void fillFromScan(com.evrozo.ocr.scanner.decoder.DecodeResult result, boolean backSide) {
        if (result == null) return;

        String name = result.get(com.idcard.ResultField.NAME);
        String idnum = result.get(com.idcard.ResultField.NUM);
        String address = result.get(com.idcard.ResultField.ADDRESS);
        if (!TextUtils.isEmpty(name)) vName.setText(name);
        if (!TextUtils.isEmpty(idnum)) vIdcard.setText(idnum);
        if (!TextUtils.isEmpty(address)) vAddress.setText(address);

        String issue = result.get(com.idcard.ResultField.ISSUE);
        String period = result.get(com.idcard.ResultField.PERIOD);
        // the validity period comes as "start-end"
        String date1 = period;
        // Example: "2010.01.01-2030.01.01" gives date1 "2010.01.01" and date2 "2030.01.01"; with
        // no dash, date1 is the whole string and date2 stays null; "2010.01.01-" also leaves date2
        // null because split drops trailing empty pieces.
        String date2 = null;
        if (!TextUtils.isEmpty(period)) {
            String[] dates = period.split("-");
            if (dates.length > 0) {
                date1 = dates[0];
                if (dates.length > 1) date2 = dates[1];
            }
        }
        if (!TextUtils.isEmpty(issue)) vOrg.setText(issue);
        if (!TextUtils.isEmpty(date1)) vDate1.setText(date1);
        if (!TextUtils.isEmpty(date2)) vDate2.setText(date2);
    }

    File createTempFile() {
        // Names the file by the current time in milliseconds under the external cache directory.
        return new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
    }

    /**
     * Picks the image source from the slot and the mode, then crops the result into that slot. OCR
     * is used only for camera shots of card A or B, camera shots of card C go through face
     * detection, and gallery picks use a plain pick intent.
     */
    void pickImage(final View target, final boolean useCamera) {

        // the ID card sides are scanned with OCR, the face photo goes through face detection
        final boolean useOcr = (target.getId() != R.id.auth_name_card_c) && useCamera;

        UiHelper.ResultCallback callback = new UiHelper.ResultCallback() {
            @Override
            public Intent getIntent() {
                Intent intent;
                if (useOcr) {
                    intent = new OcrIntent().setOutputUri(Uri.fromFile(createTempFile()));
                } else if (useCamera) {
                    intent = new ActDetect.IntentBuilder().setOutputUri(Uri.fromFile(createTempFile()))
                            .setTargetClass(ActDetectFace.class);
                } else {
                    intent = new Intent(Intent.ACTION_PICK).setType("image/*");
                }
                return intent;
            }

            @Override
            protected void onResult(boolean ok, Intent intent) {
                // A cancelled source activity leaves the slot's file and preview unchanged.
                if (!ok) return;

                // The crop step below needs this data URI; with a null intent or no data, nothing
                // is stored and the slot's File stays as it was.
                final Uri uri = intent == null? null : intent.getData();

                if (useOcr) {
                    com.evrozo.ocr.scanner.decoder.DecodeResult result = OcrIntent.getResultFrom(intent);
                    // A failed scan stops here with a toast, before any crop, so no image is kept
                    // for that slot.
                    if (result == null) {
                        showToast("未扫描到有效信息");
                        return;
                    }
                    boolean backSide = target.getId() == R.id.auth_name_card_b;
                    fillFromScan(result, backSide);
                }

                if (uri != null) {
                    final File crop = createTempFile();
                    // Crops to a 3:2 aspect, at most 720 by 720 pixels, into a fresh temp file so
                    // the source image is left as it is.
                    getUiHelper().startForResult(new UiHelper.ResultCallback() {
                        @Override
                        public Intent getIntent() {
                            return Crop.of(uri, Uri.fromFile(crop)).withAspect(3, 2).withMaxSize(720, 720)
                                    .getIntent(getActivity());
                        }

                        @Override
                        protected void onResult(boolean ok, Intent intent) {
                            if (!ok) return;

                            // Sets the File used for submission and the photo object used for
                            // preview to the same crop, so the long-press preview and the upload
                            // always match.
                            switch (target.getId()) {
                                case R.id.auth_name_card_a:
                                    getUiHelper().loadImage(vCardA, cardAFile = crop, 0);
                                    cardAPhoto = crop;
                                    break;
                                case R.id.auth_name_card_b:
                                    getUiHelper().loadImage(vCardB, cardBFile = crop, 0);
                                    cardBPhoto = crop;
                                    break;
                                case R.id.auth_name_card_c:
                                    getUiHelper().loadImage(vCardC, cardCFile = crop, 0);
                                    cardCPhoto = crop;
                                    break;
                            }
                        }
                    });
                }
            }
        };
        getUiHelper().startForResult(callback);
    }

    /**
     * Card C offers only the camera entry, so the face photo always comes from face detection and
     * never from the gallery.
     */
    @OnClick({R.id.auth_name_card_a, R.id.auth_name_card_b, R.id.auth_name_card_c})
    void click_card(View target) {
        final List<String> list = new ArrayList<>();
        list.add("打开相机");
        if(target.getId() != R.id.auth_name_card_c){
            list.add("打开相册");
        }
        final String[] items = list.toArray(new String[list.size()]);
        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dispatches on the label rather than on the index, because the gallery
                        // entry is absent for card C and the indexes differ between the two lists.
                        switch (items[which]) {
                            case "打开相机":
                                pickImage(target, true);
                                break;
                            case "打开相册":
                                pickImage(target, false);
                                break;
                        }
                    }
                }).show();
    }

    @OnLongClick({R.id.auth_name_card_a, R.id.auth_name_card_b, R.id.auth_name_card_c})
    boolean click_card_long(View view) {
        switch (view.getId()) {
            case R.id.auth_name_card_a:
                getUiHelper().showPhotoDialog(cardAPhoto);
                break;
            case R.id.auth_name_card_b:
                getUiHelper().showPhotoDialog(cardBPhoto);
                break;
            case R.id.auth_name_card_c:
                getUiHelper().showPhotoDialog(cardCPhoto);
                break;
        }
        return true;
    }

    @OnClick(R.id.auth_name_start)
    void click_start() {
        // Blocks any step change while a submission is in flight; the user only sees the loading
        // message again.
        if (busy) {
            getUiHelper().showLoading("处理中...");
            return;
        }

        // The front, back and face photos are all required to reach step 2. The request object is
        // created once and reused on later attempts.
        if (cardAFile == null) {
            showToast("请上传身份证正面照");
            return;
        }
        if (cardBFile == null) {
            showToast("请上传身份证背面照");
            return;
        }
        if (cardCFile == null) {
            showToast("请上传人脸照片");
            return;
        }
        // Reused on later attempts so a retry keeps one request object, whose fields click_start2
        // overwrites anyway.
        if (authRequest == null) {
            authRequest = new IdentityVerification();
        }
        showStep(2);
    }

    @OnClick(R.id.auth_name_start2)
    void click_start2() {
        if (busy) {
            getUiHelper().showLoading("处理中...");
            return;
        }

        // Fields are checked in screen order and the first empty one stops the submission with a
        // toast; busy is not yet set, so the user can correct it and tap again.
        String realName = vName.getText().toString();
        if (realName.isEmpty()) {
            showToast("请填写姓名");
            return;
        }

        String idCard = vIdcard.getText().toString();
        if (idCard.isEmpty()) {
            showToast("请填写身份证号");
            return;
        }

        String org = vOrg.getText().toString();
        if (org.isEmpty()) {
            showToast("请填写机构");
            return;
        }

        String cardAddress = vAddress.getText().toString();
        if (cardAddress.isEmpty()) {
            showToast("请填写地址");
            return;
        }

        String date = vDate1.getText().toString();
        if (date.isEmpty()) {
            showToast("请填写起始日期");
            return;
        }

        String endDate = vDate2.getText().toString();
        if (endDate.isEmpty()) {
            showToast("请填写结束日期");
            return;
        }
        // Set before the images are decoded and encoded on this thread, so a second tap during
        // that work or during the request is refused.
        busy = true;
        // Each path is decoded into a bitmap and encoded by BitmapUtils.encode with its flag set
        // to true before upload.
        authRequest.face1 = BitmapUtils.encode(BitmapFactory.decodeFile(cardAFile.getPath()),true);
        authRequest.face2 = BitmapUtils.encode(BitmapFactory.decodeFile(cardBFile.getPath()),true);
        authRequest.face3 = BitmapUtils.encode(BitmapFactory.decodeFile(cardCFile.getPath()),true);
        authRequest.realName = realName;
        authRequest.idCard = idCard;
        authRequest.org = org;
        authRequest.cardCode = cardAddress;
        authRequest.date = date;
        authRequest.phone = endDate;
        getUiHelper().showLoading("保存中...");
        submitAuth();
    }

    @OnClick(R.id.auth_name_start3)
    void click_start3() {
        finish();
    }

    //提交实名认证
    void submitAuth() {
        // Sends authRequest. The handler clears busy and dismisses loading before anything else,
        // so the screen is usable again whatever the outcome.
        RetrofitFactory.subscribe(this, ApiConfig.getApiService().verifyFace(authRequest), new NetworkSubscriber<ApiResponse>() {
            @Override
            public void handleMessage(ApiResponse result,String errmsg) {
                boolean ok = false;
                busy = false;
                getUiHelper().dismissLoading();

                if (result != null) {
                    ok = result.isSuccess();
                    // When a response exists, its message replaces the subscriber's message, even
                    // if the server sent an empty one.
                    errmsg =result.msg;
                }
                showToast(TextUtils.isEmpty(errmsg) ? (ok ? "提交成功" : "提交失败") : errmsg);
                if (ok) {
                    // Shows the loading indicator again because loadAuthInfo dismisses it in its
                    // own handler; step 3 is shown at once, without waiting for the reload.
                    getUiHelper().showLoading(null);
                    loadAuthInfo();
                    showStep(3);
                } else {
                    // Failure returns to step 1 with the photos, the files and the request object
                    // kept, so the user can change only what is needed.
                    showStep(1);
                }
            }
        });
    }
}
