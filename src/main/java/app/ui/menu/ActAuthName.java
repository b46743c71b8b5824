/*
 * Runs the real-name verification form. On open it loads any identity already on file and shows
 * it. The user then photographs or picks an ID card front, back and bank card; camera shots are
 * scanned to prefill fields, and each image is cropped before it is shown. A message code is
 * requested for the typed phone, and on submit the three cropped images and all form fields go
 * into one request. The submitting flag spans from validation to the server reply, and a
 * successful submit reloads the stored identity.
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
import app.util.BitmapUtils;
import app.util.PhoneUtil;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.chaojiguanjia666.R;
import com.soundcloud.android.crop.Crop;

import ocr.OcrIntent;

import java.io.File;

/**
 * 实名认证
 */
public class ActAuthName extends BaseTitleActivity {

  /**
   * Filled from the server, by OCR or by hand; submitAuth reads each one back trimmed.
   */
  @BindView(R.id.auth_name_name) TextView vName;
  @BindView(R.id.auth_name_id) TextView vId;
  @BindView(R.id.auth_name_org) TextView vOrg;
  @BindView(R.id.auth_name_date1) TextView vDate;
  @BindView(R.id.auth_phone_num) TextView vPhone;
  @BindView(R.id.auth_card_num) TextView vCardNum;
  @BindView(R.id.auth_sms_code) TextView vSmsCode;
  /**
   * The three card images share click and long-click handlers that tell them apart by view id.
   */
  @BindView(R.id.auth_name_card_a) ImageView vCardA;
  @BindView(R.id.auth_name_card_b) ImageView vCardB;
  @BindView(R.id.auth_name_card_c) ImageView vCardC;

  /** 是否已实名 */
  boolean authenticated;
  /** 正在提交状态 */
  boolean submitting;

  /** 卡名称 */
  String bankCardName;
  /** 卡类型 */
  String bankClass;
  /** 发卡行名称 */
  String bankName;
  /** 发卡行代码 */
  String bankOrgCode;

  /**
   * Created on the first submit and reused afterwards, so each retry overwrites the same object's
   * fields.
   */
  IdentityVerification authRequest;

  @Override protected int getLayoutResId() {
    return R.layout.act_m_auth_name;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("实名认证");

    getUiHelper().showLoading(null);
    // The loading indicator shown above is dismissed inside the reply handler of this call.
    loadAuthInfo();
  }

  void loadAuthInfo() {
    // Takes the reply's success flag as authenticated; a null reply leaves that flag and the views
    // as they were. With a reply, each text view is set from the data, so a missing value clears
    // the view.
    RetrofitFactory.subscribe(this, ApiConfig.getApiService().getIdCard(), new ResultSubscriber<Auth>() {
      @Override public void handleModel(ApiResponse<Auth> model, String msg) {
        getUiHelper().dismissLoading();
        // All start as null, so a reply without data clears every view.
        String realname = null, idcard = null, office = null, startDate = null, endDate = null;
        if (model != null) {
          authenticated = model.isSuccess();
          msg = model.msg;

          Auth auth = model.data;
          // Reset before the data check and set to empty strings only when data exists, so the
          // long-press preview then gets an empty string rather than null.
          frontImagePath = null;
          backImagePath = null;
          if (auth != null) {
            realname = auth.realname;
            idcard = auth.idcard;
            office = auth.office;
            startDate = auth.startDate;
            endDate = auth.endDate;

            frontImagePath = "";
            backImagePath = "";
          }

          vName.setText(realname);
          vId.setText(idcard);
          vOrg.setText(office);

          String date = "";
          // Example: start A with no end gives A-; both missing leaves the date empty.
          if (!TextUtils.isEmpty(startDate) || !TextUtils.isEmpty(endDate)) {
            if (startDate == null) {
              startDate = "";
            }
            if (endDate == null) {
              endDate = "";
            }
            date = startDate + "-" + endDate;
          }
          vDate.setText(date);
        }

        // The toast prefers the server message and falls back to a default.
        if (authenticated) {
          showToast(TextUtils.isEmpty(msg) ? "已实名" : msg);
        }
      }
    });
  }

  /**
   * Copies OCR fields into the form for the tapped card. Only non-empty values overwrite a view,
   * so text already typed survives a partial scan. The front and back share one branch and read
   * the same fields.
   */
  void applyOcrResult(com.evrozo.ocr.scanner.decoder.DecodeResult result, int cardId) {
    if (result != null) {
      switch (cardId) {
        case R.id.auth_name_card_a:
        case R.id.auth_name_card_b:
          // 身份证
          String name = result.get(com.idcard.ResultField.NAME);
          String idNum = result.get(com.idcard.ResultField.NUM);
          result.get(com.idcard.ResultField.ADDRESS);
          if (!TextUtils.isEmpty(name)) {
            vName.setText(name);
          }
          if (!TextUtils.isEmpty(idNum)) {
            vId.setText(idNum);
          }

          String org = result.get(com.idcard.ResultField.ISSUE);
          String validPeriod = result.get(com.idcard.ResultField.PERIOD);
          if (!TextUtils.isEmpty(org)) {
            vOrg.setText(org);
          }
          if (!TextUtils.isEmpty(validPeriod)) {
            vDate.setText(validPeriod);
          }
          break;
        case R.id.auth_name_card_c:
          // 银行卡
          String cardTypeName = result.getText();
          if (!TextUtils.isEmpty(cardTypeName)) {
            showToast(cardTypeName);
          }

          String cardNum = result.get(com.idcard.ResultField.TBANK_NUM);

          // The four bank fields are overwritten on every bank-card scan, whatever the result
          // holds, and are sent as they stand on submit.
          bankCardName = result.get(com.idcard.ResultField.TBANK_CARD_NAME);
          bankClass = result.get(com.idcard.ResultField.TBANK_CLASS);
          bankName = result.get(com.idcard.ResultField.TBANK_NAME);
          bankOrgCode = result.get(com.idcard.ResultField.TBANK_ORGCODE);

          if (!TextUtils.isEmpty(cardNum)) {
            vCardNum.setText(cardNum);
          }
          break;
      }
    }
  }

  File createTempImageFile() {
    // Each call gives a new name in the external cache directory, built from the current
    // millisecond.
    return new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
  }

  void pickImage(final View view, final boolean fromCamera) {
    // Captured once so the two nested callbacks route by the same card. The flow is the camera OCR
    // screen or the gallery picker first, then a crop into a fresh cache file.
    final int viewId = view.getId();
    getUiHelper().startForResult(new UiHelper.ResultCallback() {
      @Override public Intent getIntent() {
        if (fromCamera) {
          File f = createTempImageFile();
          // The OCR screen is told which card type to look for and where to write the captured
          // photo.
          OcrIntent ocrIntent = new OcrIntent().setOutputUri(Uri.fromFile(f));
          switch (viewId) {
            case R.id.auth_name_card_a:
            case R.id.auth_name_card_b:
              ocrIntent.setIdCardType();
              break;
            case R.id.auth_name_card_c:
              ocrIntent.setBankCardType();
              break;
          }
          return ocrIntent;
        } else {
          return new Intent(Intent.ACTION_PICK).setType("image/*");
        }
      }

      @Override protected void onResult(boolean ok, Intent data) {
        if (ok) {
          // Read before the OCR branch so that both sources can pass their returned image Uri on
          // to the crop step.
          Uri source = data == null ? null : data.getData();
          if (fromCamera) {
            com.evrozo.ocr.scanner.decoder.DecodeResult result = OcrIntent.getResultFrom(data);
            // A camera result with nothing recognised stops here, so nothing is cropped or stored
            // for that card.
            if (result == null) {
              showToast("未扫描到有效信息");
              return;
            }
            applyOcrResult(result, viewId);
          }
          // Without an image Uri there is nothing to crop, though OCR fields may already be
          // applied.
          if (source == null) {
            return;
          }
          final File dest = createTempImageFile();
          final Uri sourceUri = source;
          getUiHelper().startForResult(new UiHelper.ResultCallback() {
            @Override public Intent getIntent() {
              // Crops to a fixed 3:2 aspect, capped at 720 pixels per side.
              return Crop.of(sourceUri, Uri.fromFile(dest))
                  .withAspect(3, 2)
                  .withMaxSize(720, 720)
                  .getIntent(getActivity());
            }

            @Override protected void onResult(boolean ok, Intent data) {
              // Only a confirmed crop stores the file; a cancelled crop leaves any earlier image
              // in place.
              if (ok) {
                switch (viewId) {
                  case R.id.auth_name_card_a:
                    // The File gates submit and feeds the upload; the path object feeds the
                    // long-press preview.
                    frontImageFile = dest;
                    frontImagePath = dest;
                    getUiHelper().loadImage(vCardA, dest, 0);
                    break;
                  case R.id.auth_name_card_b:
                    backImageFile = dest;
                    backImagePath = dest;
                    getUiHelper().loadImage(vCardB, dest, 0);
                    break;
                  case R.id.auth_name_card_c:
                    bankCardImageFile = dest;
                    bankCardImagePath = dest;
                    getUiHelper().loadImage(vCardC, dest, 0);
                    break;
                }
              }
            }
          });
        }
      }
    });
  }

  /**
   * Set only after a confirmed crop; all three must be non-null before submit.
   */
  File frontImageFile, backImageFile, bankCardImageFile;

  /**
   * Typed Object because each holds either a cropped File or, for the two ID sides, the empty
   * string set by loadAuthInfo.
   */
  Object frontImagePath, backImagePath, bankCardImagePath;

  @OnClick({ R.id.auth_name_card_a, R.id.auth_name_card_b, R.id.auth_name_card_c })
  void click_card(final View view) {
    // The chosen option is matched by its label text, so these labels and the case strings must
    // stay identical.
    final String[] items = { "打开相机", "打开相册" };
    new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        switch (items[which]) {
          case "打开相机":
            pickImage(view, true);
            break;
          case "打开相册":
            pickImage(view, false);
            break;
        }
      }
    }).show();
  }

  @OnLongClick({ R.id.auth_name_card_a, R.id.auth_name_card_b, R.id.auth_name_card_c })
  boolean click_card_long(View view) {
    switch (view.getId()) {
      case R.id.auth_name_card_a:
        getUiHelper().showPhotoDialog(frontImagePath);
        break;
      case R.id.auth_name_card_b:
        getUiHelper().showPhotoDialog(backImagePath);
        break;
      case R.id.auth_name_card_c:
        getUiHelper().showPhotoDialog(bankCardImagePath);
        break;
    }
    // Returning true consumes the long press, so the click dialog does not also open.
    return true;
  }

  @OnClick(R.id.auth_sms_send) void click_send_sms() {
    // A code is sent only when none is recorded as sent for this exact phone string. The number is
    // marked only after a successful reply, so a failure can be retried at once.
    final String phone = vPhone.getText().toString().trim();
    if (phone.isEmpty()) {
      showToast("请输入手机号");
      return;
    }
    if (PhoneUtil.isCodeSent(phone)) {
      showToast("验证码已发送");
      return;
    }
    getUiHelper().showLoading("验证码发送中...");
    RetrofitFactory.subscribe(this, ApiConfig.getApiService().sendSmsCode(phone), new NetworkSubscriber<ApiResponse>() {
      @Override public void handleMessage(ApiResponse model, String msg) {
        getUiHelper().dismissLoading();
        boolean success = false;
        if (model != null) {
          success = model.isSuccess();
          msg = model.msg;
        }
        showToast(TextUtils.isEmpty(msg) ? (success ? "发送成功" : "发送失败") : msg);

        if (success) {
          PhoneUtil.markCodeSent(phone);
        }
      }
    });
  }

  @OnClick(R.id.auth_name_start) void click_start() {
    if (submitting) {
      getUiHelper().showLoading("处理中...");
      return;
    }

    // The three images are checked before any text field, so image prompts come first.
    if (frontImageFile == null) {
      showToast("请上传身份证正面照");
      return;
    }
    if (backImageFile == null) {
      showToast("请上传身份证背面照");
      return;
    }
    if (bankCardImageFile == null) {
      showToast("请上传银行卡照片");
      return;
    }

    if (authRequest == null) {
      // Built lazily here; submitAuth fills every field before sending.
      authRequest = new IdentityVerification();
    }
    submitAuth();
  }

  /**
   * 校验表单字段是否合法，并提交表单
   */
  void submitAuth() {
    // A second tap while a request is in flight re-shows the loading indicator instead of sending
    // again.
    if (submitting) {
      getUiHelper().showLoading("处理中...");
      return;
    }

    String realName = vName.getText().toString().trim();
    if (realName.isEmpty()) {
      showToast("请填写姓名");
      return;
    }

    String idCard = vId.getText().toString().trim();
    if (idCard.isEmpty()) {
      showToast("请填写身份证号");
      return;
    }

    String org = vOrg.getText().toString().trim();
    if (org.isEmpty()) {
      showToast("请填写发证机构");
      return;
    }

    String date = vDate.getText().toString().trim();
    if (date.isEmpty()) {
      showToast("请填写有效期");
      return;
    }

    // Example: A-B gives start A and end B. A- splits to one piece, because split drops trailing
    // empty strings, and is rejected. A-B-C keeps A and B and ignores C.
    String[] dateSplit = date.split("-");
    if (dateSplit.length < 2) {
      showToast("请填写有效期");
      return;
    }
    String date1 = dateSplit[0];
    String date2 = dateSplit[1];

    String cardNum = vCardNum.getText().toString().trim();
    if (cardNum.isEmpty()) {
      showToast("请填写银行卡号");
      return;
    }

    String phone = vPhone.getText().toString().trim();
    if (phone.isEmpty()) {
      showToast("请填写手机号");
      return;
    }

    String smsCode = vSmsCode.getText().toString().trim();
    if (smsCode.isEmpty()) {
      showToast("请填写验证码");
      return;
    }

    // Set before the request is built and cleared only in its reply handler.
    submitting = true;
    // Each cropped file is decoded to a bitmap and encoded for the request; decodeFile returns
    // null for a file it cannot read.
    authRequest.face1 = BitmapUtils.encode(BitmapFactory.decodeFile(frontImageFile.getPath()), true);
    authRequest.face2 = BitmapUtils.encode(BitmapFactory.decodeFile(backImageFile.getPath()), true);
    authRequest.cardUrl = BitmapUtils.encode(BitmapFactory.decodeFile(bankCardImageFile.getPath()), true);

    authRequest.realName = realName;
    authRequest.idCard = idCard;
    authRequest.org = org;
    authRequest.date = date1;
    authRequest.date2 = date2;
    authRequest.phone = phone;
    authRequest.code = smsCode;

    authRequest.cardCode = cardNum;
    // These come only from the last bank-card scan; a card number typed by hand is sent with
    // whatever they hold.
    authRequest.cardName = bankCardName;
    authRequest.cardType = bankClass;
    authRequest.bankName = bankName;
    authRequest.bankCode = bankOrgCode;

    getUiHelper().showLoading("保存中...");
    submitAuthRequest();
  }

  /** 提交表单 */
  void submitAuthRequest() {
    // On any reply, submitting is cleared and the loading dismissed. Only a success reloads the
    // stored identity, which refreshes authenticated and the form.
    RetrofitFactory.subscribe(this, ApiConfig.getApiService().verifyFace(authRequest), new NetworkSubscriber<ApiResponse>() {
      @Override public void handleMessage(ApiResponse model, String msg) {
        submitting = false;
        getUiHelper().dismissLoading();
        boolean success = false;
        if (model != null) {
          success = model.isSuccess();
          msg = model.msg;
        }
        // The server message wins; otherwise the toast reports success or failure.
        showToast(TextUtils.isEmpty(msg) ? (success ? "提交成功" : "提交失败") : msg);
        if (success) {
          getUiHelper().showLoading(null);
          loadAuthInfo();
        }
      }
    });
  }
}
