/*
 * Tests ActAuthName, the one-page identity form that takes front, back and bank card photos, fills
 * fields from OCR scans, sends an SMS code and submits to the test server. Its static helpers are
 * shared with ActAuthNameOldTest. open builds the activity and idles. pick walks a photo slot
 * through its choice dialog, the picker's reply and any crop. scan builds a DecodeResult from
 * field and value pairs, and storeRecord saves a record through the API so the next open loads it.
 * Every click idles so replies and toasts are in place before assertions.
 */
package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import app.TestApi;
import app.api.ApiConfig;
import app.base.BaseActivity;
import app.model.IdentityVerification;

import com.chaojiguanjia666.R;
import com.evrozo.ocr.scanner.decoder.DecodeResult;
import com.idcard.IdCardType;
import com.idcard.ResultField;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import butterknife.internal.DebouncingOnClickListener;
import ocr.OcrActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActAuthNameTest {

    /**
     * One fixed ID card number used wherever the form or a stored record needs one.
     */
    static final String ID = "11010519491231002X";

    @Before
    public void setUp() throws Exception {
        TestApi.start();
        TestApi.login("13800138000", "123456");
        // Turns ButterKnife's static debounce flag back on so the first click of each test isn't
        // swallowed.
        java.lang.reflect.Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    static ActAuthName open() {
        ActAuthName a = Robolectric.buildActivity(ActAuthName.class).setup().get();
        TestApi.idle();
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestApi.idle();
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static DecodeResult scan(Object... fields) {
        DecodeResult result = new DecodeResult();
        // Arguments must alternate ResultField and String: scan(NAME, a, NUM, b) puts two entries.
        for (int i = 0; i < fields.length; i += 2) result.put((ResultField) fields[i], (String) fields[i + 1]);
        return result;
    }

    /** Taps slot and dialog item, answers the picker and the crop that follows; gives the picker's Intent. */
    static Intent pick(BaseActivity a, int slot, int item, Intent data) throws Exception {
        click(a, slot);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        TestApi.idle();
        // The dialog choice starts the picker for a result, and its request code routes the faked
        // reply back to onActivityResult.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        a.onActivityResult(picker.requestCode, Activity.RESULT_OK, data);
        // A crop is queued only after some picks; when none is, this part is skipped.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        if (crop != null) {
            assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
            assertEquals(3, crop.intent.getIntExtra("aspect_x", 0));
            // The crop activity never runs, so the test writes a 30 by 20 JPEG to the crop's
            // output path itself and then reports success with an empty intent.
            Uri dest = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream out = new FileOutputStream(dest.getPath())) {
                Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            a.onActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        }
        TestApi.idle();
        // The picker's intent is returned so a test can tell whether the camera scanner or the
        // album was chosen.
        return picker.intent;
    }

    /** Glide loads the picture off the main thread. */
    static void shown(ImageView v) throws InterruptedException {
        // Up to 100 tries 20 ms apart, about two seconds; each try idles so that Glide's result,
        // posted to the main thread, gets applied. The assertion fails if no drawable ever
        // appears.
        for (int i = 0; i < 100 && v.getDrawable() == null; i++) {
            Thread.sleep(20);
            TestApi.idle();
        }
        assertNotNull(v.getDrawable());
    }

    static Intent photo(String name) {
        // A file Uri under /sdcard whose name only tells the slots apart.
        return new Intent().setData(Uri.parse("file:///sdcard/" + name + ".jpg"));
    }

    static void storeRecord() {
        IdentityVerification v = new IdentityVerification();
        v.realName = "张三";
        v.idCard = ID;
        v.org = "北京市公安局";
        v.date = "20150101";
        v.phone = "20350101";
        assertTrue(ApiConfig.getApiService().verifyFace(v).toBlocking().first().isSuccess());
    }

    @Test
    public void loadFillsTheStoredRecordAndSaysVerified() {
        ActAuthName a = open();
        // With no stored record, the first open is unverified and the name field is empty.
        assertFalse(a.authenticated);
        assertEquals("", text(a.vName));

        storeRecord();
        a = open();
        assertTrue(a.authenticated);
        assertEquals("已实名认证", toast());
        assertEquals("张三", text(a.vName));
        assertEquals(ID, text(a.vId));
        assertEquals("北京市公安局", text(a.vOrg));
        assertEquals("20150101-20350101", text(a.vDate));
    }

    @Test
    public void slotsScanOrPickThenCropAndShowWithoutClearingTheForm() throws Exception {
        ActAuthName a = open();
        // A hand-typed issuer must survive a front-side scan that carries no issuer.
        a.vOrg.setText("手填机关");
        Intent camera = pick(a, R.id.auth_name_card_a, 0, photo("a").putExtra("info", scan(ResultField.NAME, "张三", ResultField.NUM, ID)));
        assertEquals(OcrActivity.class.getName(), camera.getComponent().getClassName());
        // The card slots scan as ID card type, while the third slot scans as a bank card.
        assertEquals(IdCardType.TIDCARD2, camera.getSerializableExtra("type"));
        assertEquals("张三", text(a.vName));
        assertEquals(ID, text(a.vId));
        assertEquals("手填机关", text(a.vOrg));

        pick(a, R.id.auth_name_card_b, 0, photo("b").putExtra("info",
                scan(ResultField.ISSUE, "北京市公安局", ResultField.PERIOD, "20150101-20350101")));
        assertEquals("张三", text(a.vName));
        assertEquals("北京市公安局", text(a.vOrg));
        assertEquals("20150101-20350101", text(a.vDate));

        DecodeResult card = scan(ResultField.TBANK_NUM, "6222020200112233445", ResultField.TBANK_NAME, "工商银行");
        // The scan's full text is shown as a toast, the number goes into the card field, and the
        // bank name is kept in bankName.
        card.setText("银行卡号: 6222020200112233445");
        camera = pick(a, R.id.auth_name_card_c, 0, photo("c").putExtra("info", card));
        assertEquals(IdCardType.TIDBANK, camera.getSerializableExtra("type"));
        assertEquals("银行卡号: 6222020200112233445", toast());
        assertEquals("6222020200112233445", text(a.vCardNum));
        assertEquals("工商银行", a.bankName);

        // Item 1 opens the album through ACTION_PICK. After all three slots, each image file
        // exists and bankCardImagePath refers to the bank card file.
        Intent album = pick(a, R.id.auth_name_card_c, 1, photo("album"));
        assertEquals(Intent.ACTION_PICK, album.getAction());
        assertTrue(a.frontImageFile.exists() && a.backImageFile.exists() && a.bankCardImageFile.exists());
        assertEquals(a.bankCardImageFile, a.bankCardImagePath);
        shown(a.vCardA);
        shown(a.vCardC);

        // A scan that found nothing keeps what the slot and the form hold.
        File front = a.frontImageFile;
        // A camera reply with no "info" gives the not-found toast and keeps the slot's file and
        // the form's fields.
        pick(a, R.id.auth_name_card_a, 0, photo("none"));
        assertEquals("未扫描到有效信息", toast());
        assertEquals(front, a.frontImageFile);
        assertEquals("张三", text(a.vName));
    }

    static void fill(ActAuthName a, String date, String phone, String code) {
        a.vName.setText("张三");
        a.vId.setText(ID);
        a.vOrg.setText("北京市公安局");
        a.vDate.setText(date);
        a.vCardNum.setText("6222020200112233445");
        a.vPhone.setText(phone);
        a.vSmsCode.setText(code);
    }

    @Test
    public void smsCodeThenSubmitStoresTheRecordAndTheNextLoadShowsIt() throws Exception {
        ActAuthName a = open();
        pick(a, R.id.auth_name_card_a, 1, photo("a"));
        pick(a, R.id.auth_name_card_b, 1, photo("b"));
        pick(a, R.id.auth_name_card_c, 1, photo("c"));
        a.vPhone.setText("13700137000");
        click(a, R.id.auth_sms_send);
        // The code is taken from what the server recorded for that phone.
        String code = TestApi.server().smsCode("13700137000");
        assertNotNull(code);

        fill(a, "20150101-20350101", "13700137000", code);
        click(a, R.id.auth_name_start);
        // A successful submit clears submitting and sets authenticated, and a fresh open then
        // shows the stored ID and validity.
        assertFalse(a.submitting);
        assertTrue(a.authenticated);
        assertEquals("已实名认证", toast());

        ActAuthName later = open();
        assertEquals(ID, text(later.vId));
        assertEquals("20150101-20350101", text(later.vDate));
    }

    @Test
    public void missingImagesOrFieldsAreRefusedAndNeverLeaveItBusy() throws Exception {
        ActAuthName a = open();
        // Refusals come in order: front photo, back photo, bank photo, name, validity period,
        // code, and finally a code the server rejects. submitting is checked false along the way.
        click(a, R.id.auth_name_start);
        assertEquals("请上传身份证正面照", toast());
        pick(a, R.id.auth_name_card_a, 1, photo("a"));
        click(a, R.id.auth_name_start);
        assertEquals("请上传身份证背面照", toast());
        pick(a, R.id.auth_name_card_b, 1, photo("b"));
        click(a, R.id.auth_name_start);
        assertEquals("请上传银行卡照片", toast());
        assertFalse(a.submitting);

        pick(a, R.id.auth_name_card_c, 1, photo("c"));
        click(a, R.id.auth_name_start);
        assertEquals("请填写姓名", toast());
        fill(a, "20150101-", "13600136000", "");
        click(a, R.id.auth_name_start);
        // A period with nothing after the dash, "20150101-", counts as missing.
        assertEquals("请填写有效期", toast());
        fill(a, "20150101-20350101", "13600136000", "");
        click(a, R.id.auth_name_start);
        assertEquals("请填写验证码", toast());

        fill(a, "20150101-20350101", "13600136000", "000000");
        click(a, R.id.auth_name_start);
        assertEquals("验证码错误", toast());
        assertFalse(a.submitting);
        assertFalse(a.authenticated);
    }
}
