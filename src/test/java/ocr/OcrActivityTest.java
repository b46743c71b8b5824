/*
 * Robolectric tests that drive OcrActivity through whole scans. start() launches the activity with
 * an OcrIntent and reports its preview surface. A test then feeds a preview frame through the
 * shadow camera, or a picture through the capture button, and waits with ScanDevice.await until
 * the activity finishes. Last it reads the result code, the DecodeResult in the result intent and
 * the JPEG written to the output Uri. The cards are FIELD=value texts that ScanDevice draws as QR
 * codes. ScanDevice's static camera state is shared by all tests, so setUp clears it, and tearDown
 * ends whatever activity start() left in controller.
 */
package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;

import com.chaojiguanjia666.R;
import com.evrozo.ocr.scanner.decoder.BankCardRecognizer;
import com.evrozo.ocr.scanner.decoder.DecodeResult;
import com.evrozo.ocr.scanner.decoder.PlateRecognizer;
import com.evrozo.ocr.scanner.decoder.Recognizer;
import com.idcard.RecognitionEngine;
import com.idcard.ResultField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * NATIVE graphics gives bitmaps real pixels, which the QR drawing, the JPEG encoding and the
 * decode checks all need. The listed shadows put ScanDevice's camera and YUV encoder in place for
 * every test here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ScanDevice.FakeCamera.class, ScanDevice.FakeYuvImage.class})
public class OcrActivityTest {
    // Front-of-card text with all five ID-card fields, one FIELD=value line each, keyed by
    // ResultField names; the tests expect each value back unchanged.
    static final String ID_CARD = "NAME=张三\nNUM=110101199001011234\nADDRESS=北京市东城区景山前街4号\n"
            + "ISSUE=北京市公安局东城分局\nPERIOD=2015.01.01-2035.01.01";

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    // Set only by start(); tearDown ends the activity it holds, so a test that starts a second
    // activity must end the first one itself.
    private ActivityController<OcrActivity> controller;
    private File output;

    @Before
    public void setUp() throws Exception {
        // The fake camera's static fields outlive a test, so without this, last could name a
        // previous test's camera and frameRequests would start above zero.
        ScanDevice.reset();
        // TemporaryFolder creates the file empty and deletes it after the test; its file Uri is
        // the output Uri the tests pass and the one the supplier below maps to this file.
        output = folder.newFile("card.jpg");
        // The device's file access: Robolectric's own path through ParcelFileDescriptor needs java.io opened.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(
                Uri.fromFile(output), () -> {
                    try {
                        // Each open gets a new stream, which truncates the file, so an activity
                        // that writes twice leaves only its last image.
                        return new FileOutputStream(output);
                    } catch (FileNotFoundException e) {
                        // The supplier cannot throw a checked exception, so a missing file is
                        // rethrown unchecked.
                        throw new UncheckedIOException(e);
                    }
                });
    }

    @After
    public void tearDown() {
        // Null when the test failed before start(); going through pause and stop before destroy
        // lets the activity's own teardown run in lifecycle order.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private OcrActivity start(OcrIntent intent) {
        // Resolving the intent first makes a missing manifest entry fail here, not inside
        // buildActivity.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        // setup() runs create, start and resume, and makes the window visible.
        controller = Robolectric.buildActivity(OcrActivity.class, intent).setup();
        // Robolectric's surface holder does not call its callbacks by itself, and
        // ScanDevice.camera() needs FakeCamera.last, which is set only by a startPreview.
        ScanDevice.surfaceCreated(controller.get());
        return controller.get();
    }

    // Checks that the activity is finishing with the given code, then returns what
    // OcrIntent.getResultFrom reads from the result intent. That is null when the activity
    // finished without a DecodeResult, as for a picture with no card.
    private DecodeResult finishedWith(Activity activity, int resultCode) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        return OcrIntent.getResultFrom(shadowOf(activity).getResultIntent());
    }

    // The result intent's data must be the output Uri, and the file must hold an image, since
    // BitmapFactory.decodeByteArray returns null for bytes it cannot decode.
    private void assertCardImageWritten(Activity activity) throws IOException {
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Uri.fromFile(output), data.getData());
        byte[] jpeg = Files.readAllBytes(output.toPath());
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    @Test
    public void scanModeReadsIdCardFrame() throws Exception {
        OcrActivity activity = start(new OcrIntent().setOutputUri(Uri.fromFile(output)).setIdCardType());

        ScanDevice.camera().invokePreviewCallback(ScanDevice.frame(ID_CARD));
        // await returns at once if the activity is already finishing. Otherwise it sleeps and
        // idles the main looper so that posted work can end the activity, for at most 3 s.
        ScanDevice.await(activity::isFinishing);

        DecodeResult info = finishedWith(activity, Activity.RESULT_OK);
        assertEquals("张三", info.get(ResultField.NAME));
        assertEquals("110101199001011234", info.get(ResultField.NUM));
        assertEquals("北京市东城区景山前街4号", info.get(ResultField.ADDRESS));
        assertEquals("北京市公安局东城分局", info.get(ResultField.ISSUE));
        assertEquals("2015.01.01-2035.01.01", info.get(ResultField.PERIOD));
        assertCardImageWritten(activity);
    }

    @Test
    public void scanModeReadsBankCardFrame() throws Exception {
        OcrActivity activity = start(new OcrIntent().setOutputUri(Uri.fromFile(output)).setBankCardType());

        // Bank fields use the TBANK_ names, and the asserts below expect each value back exactly
        // as written here.
        ScanDevice.camera().invokePreviewCallback(ScanDevice.frame("TBANK_NUM=6222020200112233445\n"
                + "TBANK_NAME=工商银行\nTBANK_CARD_NAME=牡丹灵通卡\nTBANK_CLASS=借记卡\nTBANK_ORGCODE=01020000"));
        ScanDevice.await(activity::isFinishing);

        DecodeResult info = finishedWith(activity, Activity.RESULT_OK);
        assertEquals("6222020200112233445", info.get(ResultField.TBANK_NUM));
        assertEquals("工商银行", info.get(ResultField.TBANK_NAME));
        assertEquals("牡丹灵通卡", info.get(ResultField.TBANK_CARD_NAME));
        assertEquals("借记卡", info.get(ResultField.TBANK_CLASS));
        assertEquals("01020000", info.get(ResultField.TBANK_ORGCODE));
        // The text is not the raw code text but a labelled summary built from the fields. With
        // TBANK_NUM 6222020200112233445 it starts with the card-number label, that number and a
        // newline, then the issuing-bank label and the bank name.
        assertTrue(info.getText().startsWith("银行卡号: 6222020200112233445\n发卡行    : 工商银行"));
        assertCardImageWritten(activity);
    }

    @Test
    public void manualModeCapturesAndReadsPicture() throws Exception {
        OcrActivity activity = start(new OcrIntent().setOutputUri(Uri.fromFile(output)).setIdCardType());
        View capture = activity.findViewById(R.id.ocr_capture);
        // The activity opens in scan mode, where the capture button is hidden; ocr_scan_mode
        // switches to manual mode and shows the button.
        assertEquals(View.GONE, capture.getVisibility());

        activity.findViewById(R.id.ocr_scan_mode).performClick();
        assertEquals(View.VISIBLE, capture.getVisibility());
        // Set before the click because FakeCamera.takePicture hands this JPEG to the jpeg callback
        // at once, inside the click.
        ScanDevice.FakeCamera.picture = ScanDevice.picture(ID_CARD);
        capture.performClick();
        ScanDevice.await(activity::isFinishing);

        DecodeResult info = finishedWith(activity, Activity.RESULT_OK);
        assertEquals("张三", info.get(ResultField.NAME));
        assertEquals("110101199001011234", info.get(ResultField.NUM));
        assertCardImageWritten(activity);
    }

    /** The back of the card gives the issuer and the period but no number: a result in either mode. */
    @Test
    public void backOfCardIsReadByScanAndByCapture() throws Exception {
        String back = "ISSUE=某市公安局\nPERIOD=2016.08.01-2036.08.01";
        OcrActivity activity = start(new OcrIntent().setOutputUri(Uri.fromFile(output)).setIdCardType());
        ScanDevice.camera().invokePreviewCallback(ScanDevice.frame(back));
        ScanDevice.await(activity::isFinishing);
        DecodeResult info = finishedWith(activity, Activity.RESULT_OK);
        assertEquals("某市公安局", info.get(ResultField.ISSUE));
        assertEquals("2016.08.01-2036.08.01", info.get(ResultField.PERIOD));
        // Ends the first activity here because start() below replaces controller, and tearDown
        // only ends the activity it holds.
        controller.pause().stop().destroy();

        // Reuses the same output file, so the second activity's image overwrites the first.
        activity = start(new OcrIntent().setOutputUri(Uri.fromFile(output)).setIdCardType());
        activity.findViewById(R.id.ocr_scan_mode).performClick();
        ScanDevice.FakeCamera.picture = ScanDevice.picture(back);
        activity.findViewById(R.id.ocr_capture).performClick();
        ScanDevice.await(activity::isFinishing);
        assertEquals("2016.08.01-2036.08.01", finishedWith(activity, Activity.RESULT_OK).get(ResultField.PERIOD));
    }

    @Test
    public void manualPictureWithoutCardStillFinishesWithoutInfo() throws Exception {
        OcrActivity activity = start(new OcrIntent().setOutputUri(Uri.fromFile(output)).setIdCardType());
        activity.findViewById(R.id.ocr_scan_mode).performClick();
        // picture(null) is a plain white 800 by 600 JPEG with no code in it.
        ScanDevice.FakeCamera.picture = ScanDevice.picture(null);
        activity.findViewById(R.id.ocr_capture).performClick();
        ScanDevice.await(activity::isFinishing);

        // A manual capture ends the activity with RESULT_OK even when nothing was read; the result
        // intent then carries no DecodeResult.
        assertNull(finishedWith(activity, Activity.RESULT_OK));
    }

    /** Back in scan mode the scanner asks for frames again and reads them. */
    @Test
    public void toggleBackToScanModeResumesScanning() throws Exception {
        OcrActivity activity = start(new OcrIntent().setOutputUri(Uri.fromFile(output)).setIdCardType());
        View scanMode = activity.findViewById(R.id.ocr_scan_mode);
        scanMode.performClick();
        ScanDevice.camera().invokePreviewCallback(ScanDevice.frame(ID_CARD));
        // In manual mode a preview frame with a complete ID card does not end the activity, so
        // frames are not read there.
        assertFalse(activity.isFinishing());

        // Taken before switching back, so the await below sees the new one-shot request the
        // activity makes on returning to scan mode.
        int requests = ScanDevice.FakeCamera.frameRequests;
        scanMode.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ocr_capture).getVisibility());
        // await reports a timeout only as false, so its result is asserted.
        assertTrue(ScanDevice.await(() -> ScanDevice.FakeCamera.frameRequests > requests));
        ScanDevice.camera().invokePreviewCallback(ScanDevice.frame(ID_CARD));
        ScanDevice.await(activity::isFinishing);
        assertEquals("张三", finishedWith(activity, Activity.RESULT_OK).get(ResultField.NAME));
    }

    @Test
    public void torchRotateAndClose() {
        // Set before start() builds the activity; the flash button is then expected to be visible.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // No output Uri: this test ends only through the close button, with RESULT_CANCELED.
        OcrActivity activity = start(new OcrIntent().setIdCardType());
        // Read after start() because FakeCamera.last exists only once a preview has started; the
        // supported flash modes are set on this Parameters object's shadow.
        Camera.Parameters parameters = ScanDevice.FakeCamera.last.getParameters();
        ((ShadowCamera.ShadowParameters) org.robolectric.shadow.api.Shadow.extract(parameters))
                .setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        View flash = activity.findViewById(R.id.ocr_flash);
        assertEquals(View.VISIBLE, flash.getVisibility());

        flash.performClick();
        // Each click is checked against the mode read back from the camera's parameters: the first
        // click sets TORCH, the second sets OFF again.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, ScanDevice.FakeCamera.last.getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, ScanDevice.FakeCamera.last.getParameters().getFlashMode());

        activity.findViewById(R.id.ocr_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        activity.findViewById(R.id.ocr_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** A blank frame, a card outside the frame box, and a code without the number keep scanning. */
    @Test
    public void framesWithoutCardKeepScanning() throws Exception {
        OcrActivity activity = start(new OcrIntent().setOutputUri(Uri.fromFile(output)).setIdCardType());
        // The cast picks frame(String) over frame(Bitmap), since a bare null matches both. The
        // second card's code is 160 px wide, centred at (90, 240), so it spans x 10 to 170 at the
        // left edge of the 640 by 480 frame.
        byte[][] frames = {
                ScanDevice.frame((String) null),
                ScanDevice.frame(ScanDevice.card(640, 480, ID_CARD, 90, 240)),
                ScanDevice.frame("NAME=张三"),
        };
        for (byte[] frame : frames) {
            // Each rejected frame must be followed by a new one-shot request, so the count is
            // taken before the frame is fed and must then rise.
            int requests = ScanDevice.FakeCamera.frameRequests;
            ScanDevice.camera().invokePreviewCallback(frame);
            assertTrue(ScanDevice.await(() -> ScanDevice.FakeCamera.frameRequests > requests));
            assertFalse(activity.isFinishing());
        }

        // A full card after three rejections still ends the scan, so the rejections did not stop
        // the scanner.
        ScanDevice.camera().invokePreviewCallback(ScanDevice.frame(ID_CARD));
        ScanDevice.await(activity::isFinishing);
        assertEquals("张三", finishedWith(activity, Activity.RESULT_OK).get(ResultField.NAME));
    }

    /** A recognizer that read one picture gives nothing for a later picture without a card. */
    @Test
    public void laterPictureWithoutCardGivesNoResult() throws Exception {
        OcrActivity activity = start(new OcrIntent().setOutputUri(Uri.fromFile(output)).setBankCardType());
        // Uses the running activity's engine and context, and calls the recognizers directly,
        // without the camera; 800 by 600 is the size of the pictures ScanDevice.picture draws.
        RecognitionEngine engine = activity.getRecognitionEngine();
        Recognizer[] recognizers = {new BankCardRecognizer(), new PlateRecognizer()};
        String[] cards = {"TBANK_NUM=6222020200112233445", "LPR_NUM=粤B12345"};
        for (int i = 0; i < recognizers.length; i++) {
            assertNotNull(recognizers[i].takePicture(ScanDevice.picture(cards[i]), 800, 600, activity, engine));
            // The blank second picture must give null, not the fields read from the first picture.
            assertNull(recognizers[i].takePicture(ScanDevice.picture(null), 800, 600, activity, engine));
        }
    }
}
