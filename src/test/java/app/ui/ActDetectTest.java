/*
 * Tests the camera detection screens ActDetectFace and ActDetectCard on Robolectric's camera.
 * setUp registers a back and a front camera and captures whatever is written to the output URI.
 * launch grants or denies the camera permission and starts the activity through
 * ActDetect.IntentBuilder. frame builds a synthetic NV21 preview with one light box and feeds it
 * to the preview callback. square turns a layout region, given in fractions, into the square the
 * detector is expected to look for, so a box drawn there should trigger the capture.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;


import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

import butterknife.internal.DebouncingOnClickListener;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActDetectTest {

    /** ShadowCamera's preview size. */
    static final int W = 640, H = 480;
    final Uri out = Uri.parse("content://test/detect.jpg");
    final ByteArrayOutputStream written = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        // Reflection sets ButterKnife's static debounce flag back to enabled, since an earlier
        // click can leave it cleared and a later performClick would then be ignored.
        java.lang.reflect.Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Ids 0 and 1 are the back and front cameras; tests check which one was opened by its id.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Bytes the activity writes to out are collected in written, so the photo can be decoded
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(out, written);
    }

    <T extends ActDetect> T launch(Class<T> cls, boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        else shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        T activity = Robolectric.buildActivity(cls, new ActDetect.IntentBuilder()
                .setOutputUri(out).setTargetClass(cls)).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Camera camera(ActDetect activity) {
        // Reads the private camera field of the activity's camera helper.
        return ReflectionHelpers.getField(activity.camera, "camera");
    }

    /** Sends a dark NV21 preview frame with a light box (fractions of the frame), as the camera would. */
    static void frame(ActDetect activity, float x, float y, float w, float h) {
        // NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes: 640*480*3/2 =
        // 460800.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // Luma 16 is dark, and chroma 128 is neutral, so the frame has no colour.
        java.util.Arrays.fill(nv21, 0, W * H, (byte) 16);
        java.util.Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        for (int r = Math.round(y * H); r < Math.round((y + h) * H); r++)
            for (int c = Math.round(x * W); c < Math.round((x + w) * W); c++) nv21[r * W + c] = (byte) 235;
        shadowOf(camera(activity)).invokePreviewCallback(nv21);
        idle();
    }

    /** The detect region of the mask as a square in fractions of the mask: {x, y, w, h}. */
    static float[] square(ActDetect activity, float rx, float ry, float rw, float rh) {
        float mw = activity.vMask.getWidth(), mh = activity.vMask.getHeight();
        // The region's height becomes the square's side, centred on the region horizontally. With
        // a 450x800 mask and the face region, side = 300 and cx = 225, so x = (225 - 150) / 450 =
        // 75/450 and the square is the region itself.
        float side = rh * mh, cx = (rx + rw / 2) * mw;
        return new float[]{(cx - side / 2) / mw, ry, side / mw, rh};
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void faceInTheMaskIsPhotographedAndCroppedToTheMask() {
        ActDetectFace activity = launch(ActDetectFace.class, true);
        // The face screen opens the front camera first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        float[] s = square(activity, 75f / 450, 250f / 800, 300f / 450, 300f / 800);
        frame(activity, s[0], s[1], s[2], s[3]);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(out, shadowOf(activity).getResultIntent().getData());
        Bitmap photo = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size());
        assertNotNull(photo);
        // The saved photo is the mask's size in dp, times two.
        assertEquals(Math.round(activity.vMask.getWidth() / activity.density * 2), photo.getWidth());
        assertEquals(Math.round(activity.vMask.getHeight() / activity.density * 2), photo.getHeight());
    }

    @Test
    public void onlyABoxWithinTenPercentOfTheRegionTriggersTheCapture() {
        ActDetectFace activity = launch(ActDetectFace.class, true);
        float[] s = square(activity, 75f / 450, 250f / 800, 300f / 450, 300f / 800);
        // Moving each edge by a quarter of the side gives boxes half and one and a half times the
        // region's size.
        float dx = s[2] / 4, dy = s[3] / 4;
        frame(activity, 0, 0, 0, 0);                                            // nothing in the frame
        frame(activity, s[0] + dx, s[1] + dy, s[2] - 2 * dx, s[3] - 2 * dy);      // too small
        frame(activity, s[0] - dx, s[1] - dy, s[2] + 2 * dx, s[3] + 2 * dy);      // too large
        // Shifted down by a third of its height, the box leaves the region even though its size
        // matches.
        frame(activity, s[0], s[1] + s[3] / 3, s[2], s[3]);                      // off the region
        assertFalse(activity.isFinishing());

        // Shifted 5% each way, the box is within the 10% tolerance.
        frame(activity, s[0] + s[2] * 0.05f, s[1] - s[3] * 0.05f, s[2], s[3]);   // within 10%
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardStartsOnTheBackCameraAndTheFrontCameraIsMirrored() throws Exception {
        ActDetectCard activity = launch(ActDetectCard.class, true);
        // The card screen is declared landscape in the manifest.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        float[] s = square(activity, 485f / 800, 140f / 450, 120f / 800, 120f / 450);

        activity.findViewById(R.id.detect_switch).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The front camera is mirrored, so a box at the region's own position lies on the other
        // side and does not trigger.
        frame(activity, s[0], s[1], s[2], s[3]);
        assertFalse(activity.isFinishing());
        // The mirrored x is 1 - x - w, which puts the box where the mirrored region lies.
        frame(activity, 1 - s[0] - s[2], s[1], s[2], s[3]);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    static void swipe(Activity activity, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 600, 0));
        for (int i = 1; i <= 5; i++)
            activity.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 300 + dx * i / 5, 600 + dy * i / 5, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 300 + dx, 600 + dy, 0));
    }

    @Test
    public void swipesSwitchCameraAndZoomAndCloseFinishes() {
        ActDetectFace activity = launch(ActDetectFace.class, true);
        // Each horizontal swipe switches camera: front to back, then back to front.
        swipe(activity, 400, 0);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        swipe(activity, -400, 0);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        Camera.Parameters p = camera(activity).getParameters();
        // Zoom support and a maximum of 10 are set on the camera's parameters; two upward swipes
        // then give zoom 2, and one downward swipe brings it back to 1.
        p.set("zoom-supported", "true");
        p.set("max-zoom", "10");
        swipe(activity, 0, -400);
        swipe(activity, 0, -400);
        assertEquals(2, camera(activity).getParameters().getZoom());
        swipe(activity, 0, 400);
        assertEquals(1, camera(activity).getParameters().getZoom());

        activity.findViewById(R.id.detect_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutCameraPermissionTheMessageShows() {
        ActDetectFace activity = launch(ActDetectFace.class, false);
        // The request code is read back from the recorded permission request, so the denial
        // answers that exact request.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, ActDetect.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("知道了", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Once permission is denied, no camera helper is created.
        assertEquals(null, activity.camera);
    }
}
