/*
 * Stand-in for Fotoapparat (the camera), on android.hardware.Camera.
 * Each preview frame goes to the frame processor on the thread that started the camera. A photo is the
 * camera's JPEG; a device that gives no JPEG data gets the last preview frame as the photo.
 */
package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;
import android.view.WindowManager;

import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraView;

public class Fotoapparat {

    static final String TAG = "Fotoapparat";

    private final Context context;
    private final CameraView view;
    private final FrameProcessor frameProcessor;
    private LensPosition lens;
    private float zoom;

    private Camera camera;
    private int rotation;
    private int frameWidth, frameHeight;
    private byte[] lastFrame;

    Fotoapparat(Builder builder) {
        context = builder.context;
        view = builder.view;
        frameProcessor = builder.frameProcessor;
        lens = builder.lens;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        final Context context;
        CameraView view;
        FrameProcessor frameProcessor;
        LensPosition lens = LensPosition.BACK;

        Builder(Context context) {
            this.context = context;
        }

        public Builder into(CameraView view) {
            this.view = view;
            return this;
        }

        public Builder frameProcessor(FrameProcessor processor) {
            this.frameProcessor = processor;
            return this;
        }

        public Builder lensPosition(LensPosition lens) {
            this.lens = lens;
            return this;
        }

        public Fotoapparat build() {
            return new Fotoapparat(this);
        }
    }

    /** Opens the selected camera and runs its preview. Without such a camera nothing starts. */
    public void start() {
        if (camera != null) return;
        int id = lens.cameraId();
        if (id < 0) {
            Log.w(TAG, "no camera facing " + lens);
            return;
        }
        try {
            // Opened on the calling thread here; Fotoapparat does camera work on a background
            // executor.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot open camera " + id, e);
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        int degrees = 90 * ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        rotation = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(front ? (360 - rotation) % 360 : rotation);

        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        applyZoom();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                lastFrame = data;
                // Fotoapparat passes frames to its own processing thread instead.
                if (frameProcessor != null) frameProcessor.process(new Frame(data, frameWidth, frameHeight, rotation));
            }
        });
        if (view != null) view.attach(camera);
        camera.startPreview();
    }

    /** Ends the preview and releases the camera. */
    public void stop() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        if (view != null) view.detach();
    }

    public PhotoResult takePicture() {
        if (camera == null) throw new IllegalStateException("the camera is not started");
        final PhotoResult result = new PhotoResult();
        final byte[] frame = lastFrame;
        final int width = frameWidth, height = frameHeight, degrees = rotation;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null && frame != null) bitmap = toBitmap(frame, width, height);
                if (bitmap == null) Log.w(TAG, "no photo");
                else result.set(new BitmapPhoto(bitmap, degrees));
            }
        });
        return result;
    }

    /** The running camera is stopped and the other one started. */
    public void switchTo(LensPosition lens, CameraConfiguration configuration) {
        // Takes a lens here; Fotoapparat's switchTo takes a lens position selector.
        if (lens.cameraId() < 0) throw new IllegalStateException("no camera facing " + lens);
        boolean running = camera != null;
        stop();
        this.lens = lens;
        if (running) start();
    }

    /** 0 is no zoom, 1 the camera's largest. */
    public void setZoom(float zoom) {
        if (zoom < 0 || zoom > 1) throw new IllegalArgumentException("zoom must be in [0, 1]: " + zoom);
        this.zoom = zoom;
        applyZoom();
    }

    private void applyZoom() {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) return;
        parameters.setZoom(Math.round(zoom * parameters.getMaxZoom()));
        camera.setParameters(parameters);
    }

    /** NV21 to ARGB (BT.601). */
    static Bitmap toBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int l = nv21[y * width + x] & 0xff;
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(l + 1.402f * v);
                int g = clamp(l - 0.344f * u - 0.714f * v);
                int b = clamp(l + 1.772f * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }
}
