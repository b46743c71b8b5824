/*
 * Imitates the camera side of a device for OcrActivityTest. FakeCamera and FakeYuvImage replace
 * Robolectric's Camera and YuvImage once the test's @Config names them. card() draws FIELD=value
 * text as a QR code on white, frame() turns that into NV21 preview bytes and picture() into a
 * JPEG. FakeCamera's static fields hold the last camera that started a preview, the picture that
 * takePicture delivers and the count of frame requests; they are shared across tests until
 * reset(). await() pumps the main looper so that work posted by the activity can run.
 */
package ocr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.chaojiguanjia666.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The device under the scanner in tests: its camera, its NV21 encoder, and the cards it sees. */
final class ScanDevice {
    /**
     * frame(String) draws at this size, giving 640 * 480 * 3 / 2 = 460800 NV21 bytes.
     */
    static final int PREVIEW_WIDTH = 640, PREVIEW_HEIGHT = 480;

    private ScanDevice() {
    }

    /** Robolectric's camera, which also delivers a given picture and counts frame requests. */
    @Implements(Camera.class)
    public static class FakeCamera extends ShadowCamera {
        /**
         * Overwritten by every startPreview, so after a restart it names the newest camera;
         * camera() reads its shadow.
         */
        static Camera last;
        static byte[] picture = new byte[0];
        /**
         * Goes up by one for each setOneShotPreviewCallback call, each of which asks for one more
         * frame; tests compare it before and after a step.
         */
        static int frameRequests;

        @RealObject Camera real;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            last = real;
        }

        @Implementation
        protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
            super.setOneShotPreviewCallback(cb);
            frameRequests++;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // Hands the picture to the jpeg callback at once, on the caller's thread; the shutter
            // and raw callbacks are never called, and Robolectric's own takePicture is not run.
            jpeg.onPictureTaken(picture, real);
        }
    }

    /** The device's NV21 to JPEG encoder, which Robolectric lacks: it encodes the luma plane. */
    @Implements(YuvImage.class)
    public static class FakeYuvImage {
        @RealObject YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            // Ignores the rectangle and encodes the whole frame. Only the first width * height
            // bytes, the Y plane, are read, so the picture comes out grey and chroma is dropped.
            int width = real.getWidth(), height = real.getHeight();
            byte[] yuv = real.getYuvData();
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                // & 0xff turns the signed byte into 0 to 255, so byte -1 becomes 255 (white) and
                // not a negative channel.
                pixels[i] = Color.rgb(yuv[i] & 0xff, yuv[i] & 0xff, yuv[i] & 0xff);
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    static void reset() {
        FakeCamera.last = null;
        FakeCamera.picture = new byte[0];
        FakeCamera.frameRequests = 0;
    }

    /**
     * Robolectric's shadow of the last started camera; its invokePreviewCallback hands a frame to
     * the preview callback the activity set.
     */
    static ShadowCamera camera() {
        return Shadow.extract(FakeCamera.last);
    }

    /** The preview surface appears, as the device reports it. */
    static void surfaceCreated(Activity activity) {
        SurfaceView preview = activity.findViewById(R.id.ocr_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // The callbacks are copied into an array first, so a callback that adds or removes
        // callbacks does not disturb the loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
    }

    /** A white image of the given size with a QR code of the text (null: none) centred at (cx, cy). */
    static Bitmap card(int width, int height, String text, int cx, int cy) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // UTF-8 lets the Chinese values survive encoding; a margin of 1 keeps the quiet zone
            // around the code to one module.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix;
            try {
                // The matrix comes back 160 by 160 when the code fits that size, so the drawn code
                // is 160 px square.
                matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160, hints);
            } catch (WriterException e) {
                // A failed encode means the test text cannot be drawn, so the test fails outright.
                throw new AssertionError(e);
            }
            Canvas canvas = new Canvas(bitmap);
            Paint black = new Paint();
            // With cx 320 and a 160 px matrix, left is 320 - 80 = 240.
            int left = cx - matrix.getWidth() / 2, top = cy - matrix.getHeight() / 2;
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        canvas.drawRect(left + x, top + y, left + x + 1, top + y + 1, black);
                    }
                }
            }
        }
        return bitmap;
    }

    /** A preview frame (NV21) showing the card. */
    static byte[] frame(Bitmap card) {
        int width = card.getWidth(), height = card.getHeight();
        int[] pixels = new int[width * height];
        card.getPixels(pixels, 0, width, 0, 0, width, height);
        // NV21 is a Y plane of width * height bytes followed by an interleaved V/U plane half that
        // size.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Integer luma with weights of 299, 587 and 114 thousandths: white gives 255 and black
            // gives 0.
            nv21[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
        }
        // 128 is neutral chroma, so the frame decodes as grey, matching FakeYuvImage, which reads
        // only the Y plane.
        java.util.Arrays.fill(nv21, pixels.length, nv21.length, (byte) 128);
        return nv21;
    }

    /** A preview frame with the card's code in the middle. */
    static byte[] frame(String text) {
        return frame(card(PREVIEW_WIDTH, PREVIEW_HEIGHT, text, PREVIEW_WIDTH / 2, PREVIEW_HEIGHT / 2));
    }

    /** A camera picture (JPEG) with the card's code in the middle. */
    static byte[] picture(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        card(800, 600, text, 400, 300).compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Runs the main looper (for up to 3 s) until the condition holds; returns whether it does. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 150 rounds of 20 ms give the 3 s bound; the condition is checked before each sleep, so a
        // condition that already holds returns at once.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling runs whatever has been posted to the main looper by then.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout gives false rather than an exception, so callers that need the condition
        // assert it.
        return condition.getAsBoolean();
    }
}
