/*
 * Tests ActAuthNameOld, a three-step identity form, reusing ActAuthNameTest's setup and helpers.
 * In step 1 it takes two card photos through the OCR screen and a face photo through
 * ActDetectFace. Step 2 shows the scanned fields for editing, and step 3 follows a submit that the
 * server stores. step reports which step view is visible, so each test checks where the form
 * stands after every click, and refusals must leave the busy flag cleared so the user can try
 * again.
 */
package app.ui.menu;

import static app.ui.menu.ActAuthNameTest.ID;
import static app.ui.menu.ActAuthNameTest.click;
import static app.ui.menu.ActAuthNameTest.photo;
import static app.ui.menu.ActAuthNameTest.pick;
import static app.ui.menu.ActAuthNameTest.scan;
import static app.ui.menu.ActAuthNameTest.text;
import static app.ui.menu.ActAuthNameTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import app.TestApi;
import app.ui.ActDetectFace;

import com.chaojiguanjia666.R;
import com.idcard.ResultField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ocr.OcrActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActAuthNameOldTest {

    @Before
    public void setUp() throws Exception {
        // Calling the other test's setUp runs its server start, login and debounce reset, since
        // JUnit runs only this class's own @Before.
        new ActAuthNameTest().setUp();
    }

    static ActAuthNameOld open() {
        ActAuthNameOld a = Robolectric.buildActivity(ActAuthNameOld.class).setup().get();
        TestApi.idle();
        return a;
    }

    static int step(ActAuthNameOld a) {
        View[] steps = {a.vStep1, a.vStep2, a.vStep3};
        // Returns 1 to 3 for the first visible step view, or 0 when none is visible.
        for (int i = 0; i < 3; i++) if (steps[i].getVisibility() == View.VISIBLE) return i + 1;
        return 0;
    }

    @Test
    public void scansCardsTakesTheFaceThenSubmitsTheStepForm() throws Exception {
        ActAuthNameOld a = open();
        assertEquals(1, step(a));
        // Item 0 of the slot's dialog is the camera; the photo carries the scan result under
        // "info", and the intent returned is the picker's, here the OCR screen.
        Intent ocr = pick(a, R.id.auth_name_card_a, 0, photo("a").putExtra("info",
                scan(ResultField.NAME, "张三", ResultField.NUM, ID, ResultField.ADDRESS, "北京市朝阳区")));
        assertEquals(OcrActivity.class.getName(), ocr.getComponent().getClassName());
        // The back side supplies the issuer and a "start-end" validity that step 2 splits at the
        // dash into the two date fields.
        pick(a, R.id.auth_name_card_b, 0, photo("b").putExtra("info",
                scan(ResultField.ISSUE, "北京市公安局", ResultField.PERIOD, "20150101-20350101")));
        // The face slot opens face detection with an output Uri, and the activity has already
        // created cardCFile for it.
        Intent face = pick(a, R.id.auth_name_card_c, 0, photo("face"));
        assertEquals(ActDetectFace.class.getName(), face.getComponent().getClassName());
        assertNotNull(face.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue(a.cardCFile.exists());

        click(a, R.id.auth_name_start);
        assertEquals(2, step(a));
        assertEquals("张三", text(a.vName));
        assertEquals("北京市朝阳区", text(a.vAddress));
        assertEquals("北京市公安局", text(a.vOrg));
        assertEquals("20150101", text(a.vDate1));
        assertEquals("20350101", text(a.vDate2));

        click(a, R.id.auth_name_start2);
        // After the submit completes, busy is false and the form is on step 3. The record is then
        // read back from the API with a blocking call to confirm what was stored.
        assertFalse(a.busy);
        assertEquals(3, step(a));
        assertEquals("20150101", a.authRequest.date);
        app.model.Auth stored = app.api.ApiConfig.getApiService().getIdCard().toBlocking().first().data;
        assertEquals("张三", stored.realname);
        assertEquals("20350101", stored.endDate);
    }

    @Test
    public void aVerifiedAccountOpensOnTheLastStep() {
        // A record saved through storeRecord makes the screen open on step 3 with the verified
        // toast and its fields filled.
        ActAuthNameTest.storeRecord();
        ActAuthNameOld a = open();
        assertEquals(3, step(a));
        assertEquals("已实名认证", toast());
        assertEquals(ID, text(a.vIdcard));
        assertEquals("20350101", text(a.vDate2));
        click(a, R.id.auth_name_start3);
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingPhotosOrFieldsAreRefusedAndNeverLeaveItBusy() throws Exception {
        ActAuthNameOld a = open();
        click(a, R.id.auth_name_start);
        // The front photo is checked first. With both card photos taken from the album (item 1, no
        // scan) and no face yet, the face photo is refused next.
        assertEquals("请上传身份证正面照", toast());
        pick(a, R.id.auth_name_card_a, 1, photo("a"));
        pick(a, R.id.auth_name_card_b, 1, photo("b"));
        click(a, R.id.auth_name_start);
        assertEquals("请上传人脸照片", toast());
        assertEquals(1, step(a));
        assertFalse(a.busy);

        pick(a, R.id.auth_name_card_c, 0, photo("face"));
        click(a, R.id.auth_name_start);
        assertEquals(2, step(a));
        click(a, R.id.auth_name_start2);
        // Album photos bring no scanned fields, so step 2 refuses the empty name first; with every
        // field but the end date filled, the end date is what is refused.
        assertEquals("请填写姓名", toast());
        a.vName.setText("张三");
        a.vIdcard.setText(ID);
        a.vOrg.setText("北京市公安局");
        a.vAddress.setText("北京市朝阳区");
        a.vDate1.setText("20150101");
        click(a, R.id.auth_name_start2);
        assertEquals("请填写结束日期", toast());
        assertFalse(a.busy);
        assertEquals(2, step(a));
    }
}
