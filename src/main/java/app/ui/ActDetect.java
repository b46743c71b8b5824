/*
 * Runs a full-screen camera preview that watches for a face inside a target region placed on a
 * mask image. When a face fits, it vibrates, takes a photo, crops it to the mask's aspect and
 * writes it as JPEG to the URI passed in EXTRA_OUTPUT. onCreate reads the extras and asks for
 * camera permission, and hasCameraPermission builds the Fotoapparat camera through initCamera once
 * permission is held. onStart and onStop start and stop the camera, and the started flag covers a
 * camera built while the activity is already visible. The face listener converts the region and
 * each detected face into overlay pixels and calls captureOnDetect at most once per listener; the
 * photo callback runs cropAndSave, which finishes the activity.
 */
package app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.base.BaseActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.chaojiguanjia666.R;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.facedetector.Rectangle;
import io.fotoapparat.facedetector.processor.FaceDetectorProcessor;
import io.fotoapparat.facedetector.view.CameraOverlayLayout;
import io.fotoapparat.facedetector.view.RectanglesView;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.WhenDoneListener;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.view.CameraView;

import java.io.OutputStream;
import java.util.List;

public class ActDetect extends BaseActivity {

    /**
     * Every entry must be granted before the camera is built; the array's hashCode also serves as
     * the permission request code.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * Target area as fractions of the mask view's width and height; with null the target rectangle
     * is empty, and since RectF.contains returns false for an empty rectangle no face triggers a
     * capture.
     */
    Rectangle region;
    GestureDetector gestureDetector;
    /**
     * Destination for the JPEG; when null, a match only vibrates and no photo is taken.
     */
    Uri outputUri;
    /**
     * Scale factor used for the swipe threshold and the output image size.
     */
    float density;
    /**
     * True between onStart and onStop, so initCamera knows whether to start the camera it has just
     * built.
     */
    boolean started;

    Fotoapparat camera;
    /**
     * Tracks the active lens; the face listener reads it to mirror front-camera coordinates.
     */
    boolean frontCamera;
    /**
     * Current zoom level in 0..1, changed in 0.1 steps by adjustZoom.
     */
    float zoom = 0;

    CameraView preview;
    RectanglesView faceOverlay;
    @BindView(R.id.detect_mask)
    View vMask;

    @Override
    protected int getLayoutResId() {
        return R.layout.act_detect;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The short side is used so orientation does not matter; e.g. 1080x1920 gives 3.0, making
        // the 50-unit swipe threshold 150 px.
        density = Math.min(dm.widthPixels, dm.heightPixels) / 360.0f;

        outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        region = getDetectRegion();
        vMask.setBackgroundResource(getMaskResource());

        // hasCameraPermission also builds the camera when it returns true, so only the denied path
        // requests permission; the answer arrives in onRequestPermissionsResult.
        if (hasCameraPermission() == false)
            requestPermissions(PERMISSIONS, PERMISSIONS.hashCode());
    }

    /**
     * Drawable set on the mask view; 0 leaves the mask without a background.
     */
    protected int getMaskResource() {
        return 0;
    }

    /**
     * Read once in onCreate; the base returns null, so no face is captured unless a subclass
     * overrides this.
     */
    protected Rectangle getDetectRegion() {
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override Functions
    //
    protected boolean defaultFrontCamera() {
        // Read once when initCamera builds the camera; later switches change frontCamera instead.
        return true;
    }

    protected boolean allowSwitchOnSwipe() {
        return true;
    }

    protected boolean allowZoomOnSwipe() {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Camera Gestures
    //
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only exists once the camera permission is granted
        if (gestureDetector == null) return super.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Accumulates scroll distance from each touch down and fires at most one action per gesture
     * once the dominant axis passes 50 density units: vertical swipes zoom, horizontal swipes
     * switch lens.
     */
    class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        boolean tracking;
        float totalDx, totalDy;

        @Override
        public boolean onDown(MotionEvent e) {
            totalDx = 0;
            totalDy = 0;
            tracking = true;
            // Returning true from onDown is what makes GestureDetector deliver the following
            // scroll events.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            if (tracking) {
                // GestureDetector reports distances as previous minus current position, so a
                // positive total means the finger moved up or left.
                totalDx += dx;
                totalDy += dy;
                dx = Math.abs(totalDx);
                dy = Math.abs(totalDy);
                if (dy > dx) {  // Vertical Scroll
                    if (dy > density * 50) {
                        // Clearing tracking ignores the rest of this gesture, so one long swipe
                        // changes zoom or lens once.
                        tracking = false;
                        // An upward swipe (positive totalDy) zooms in, a downward one zooms out.
                        if (allowZoomOnSwipe())
                            adjustZoom(totalDy > 0);
                    }
                } else if (dx > dy && dx > density * 50) {   // Horizontal Scroll
                    tracking = false;
                    if (allowSwitchOnSwipe())
                        switchCamera();
                }
            }
            return true;
        }
    }

    void initCamera() {   // Preview, Detect Face
        gestureDetector = new GestureDetector(this, new SwipeListener());

        preview = new CameraView(getContext());
        faceOverlay = new RectanglesView(getContext()) {{
            setStrokeWidth(0 * density);
        }};

        // Falls back to a new FrameLayout content view when the activity has none.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content == null) {
            content = new FrameLayout(getContext());
            setContentView(content);
        }
        // Inserting at index 0 places the preview and face boxes beneath the layout's own views,
        // such as the mask and buttons.
        content.addView(new CameraOverlayLayout(getContext()) {{
            addView(preview);
            addView(faceOverlay);
        }},0);

        FaceDetectorProcessor fd = FaceDetectorProcessor.with(this).listener(new FaceDetectorProcessor.OnFacesDetectedListener() {
            // Set after the first match and never cleared, so this listener captures at most once.
            boolean found;
            RectF regionRect = new RectF();
            RectF outerRect = new RectF();
            RectF innerRect = new RectF();
            RectF faceRect = new RectF();

            // Turns fractional coordinates into pixels by multiplying x by cx and y by cy.
            void scaleRect(RectF rc, float cx, float cy) {
                rc.left *= cx; rc.right *= cx; rc.top *= cy; rc.bottom *= cy;
            }

            @Override
            public void onFacesDetected(List<Rectangle> data) {
                if (found || data == null) return;

                if (region == null) regionRect.setEmpty();
                else {
                    regionRect.set(0,0, region.getWidth(), region.getHeight());
                    regionRect.offset(region.getX(), region.getY());
                    // E.g. ActDetectFace's region on a 900x1600 mask becomes left 150, top 500,
                    // 600x600.
                    scaleRect(regionRect, vMask.getWidth(), vMask.getHeight());
                    float dx = regionRect.width() - regionRect.height();
                    // Shrinks the width evenly to match the height, e.g. 240x200 loses 20 px per
                    // side to become 200x200; a taller region gives a negative dx and widens
                    // instead.
                    if (dx != 0) regionRect.inset(dx / 2,0);    // make dx equals dy
                    // Moves from mask coordinates to overlay coordinates, since faces are scaled
                    // by the overlay's size.
                    regionRect.offset(vMask.getLeft() - faceOverlay.getLeft(), vMask.getTop() - faceOverlay.getTop());
                }

                outerRect.set(regionRect);
                innerRect.set(regionRect);
                float dx = regionRect.width() * 0.1f;
                float dy = regionRect.height() * 0.1f;
                outerRect.inset(-dx, -dy);
                // A match needs the face to enclose innerRect and lie within outerRect, a
                // tolerance of 10% of the region per side; a 600 px square gives a 720 px outer
                // and a 480 px inner square.
                innerRect.inset(dx, dy);

                float cx = faceOverlay.getWidth();
                float cy = faceOverlay.getHeight();

                int count = data.size();
                for (int i = 0; i < count; ++i) {
                    Rectangle rect = data.get(i);
                    // Zero-size boxes are skipped but stay in the list passed to the overlay.
                    if (rect.getWidth() == 0 || rect.getHeight() == 0) continue;

                    if (frontCamera) {
                        // Mirrors horizontally for the front lens, e.g. x 0.2 with width 0.3
                        // becomes x 0.5; writing it back into data makes the overlay draw the
                        // mirrored box too.
                        rect = new Rectangle(1 - rect.getX() - rect.getWidth(), rect.getY(), rect.getWidth(), rect.getHeight());
                        data.set(i, rect);
                    }
                    faceRect.set(0, 0, rect.getWidth(), rect.getHeight());
                    faceRect.offsetTo(rect.getX(), rect.getY());
                    scaleRect(faceRect, cx, cy);

                    if (outerRect.contains(faceRect) && faceRect.contains(innerRect)) {
                        found = true;
                        captureOnDetect();
                        break;
                    }
                }
                // After a match, later frames return early above, so the overlay keeps the last
                // boxes drawn.
                faceOverlay.setFaces(data);
            }
        }).build();

        // The lens expression also records the initial choice in frontCamera.
        camera = Fotoapparat.with(this)
                .into(preview)
                .frameProcessor(fd)
                .lensPosition((frontCamera = defaultFrontCamera()) ?
                        LensPositionSelectorsKt.front() : LensPositionSelectorsKt.back())
                .build();

        // When permission arrives after onStart, onStart has already run with no camera, so it is
        // started here.
        if (started) camera.start();
    }

    void captureOnDetect() {
        // Vibrates for 150 ms on each match; any exception here finishes the activity without
        // setting a result.
        try {
            ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(150);
            if (outputUri != null) {
                // The photo arrives asynchronously; cropAndSave then writes it and finishes.
                camera.takePicture().toBitmap().whenDone(new WhenDoneListener<BitmapPhoto>() {
                    @Override
                    public void whenDone(BitmapPhoto s) {
                        cropAndSave(s.bitmap, s.rotationDegrees);
                    }
                });
            }
        }
        catch(Exception e) { e.printStackTrace(); finish(); }
    }

    /**
     * Intent with chained setters for launching a detector subclass with its output URI, which
     * onCreate reads back from EXTRA_OUTPUT.
     */
    public static class IntentBuilder extends Intent {
        public IntentBuilder setTargetClass(Class<? extends ActDetect> cls) {
            // A null class leaves the intent's component unchanged.
            if (cls != null) setClassName("com.chaojiguanjia666", cls.getName());
            return this;
        }
        public IntentBuilder setOutputUri(Uri uri) {
            putExtra(MediaStore.EXTRA_OUTPUT, uri);
            return this;
        }
    }

    void cropAndSave(Bitmap bmp, int rotate) {
        Matrix mx = new Matrix();

        // Rotates back by the reported degrees for any value other than 0 and 270; those two leave
        // the bitmap as delivered.
        if (rotate != 0 && rotate != 270) {
            mx.setRotate(-rotate);
            Bitmap temp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mx, true);
            bmp.recycle();
            mx.setRotate(0);
            bmp = temp;
        }

        float width = bmp.getWidth(), height = bmp.getHeight();

        // Output size is twice the mask size in 360-unit terms; a 1080x1920 mask at density 3
        // gives 720x1280.
        float dstWidth = vMask.getWidth() / density * 2;
        float dstHeight = vMask.getHeight() / density * 2;

        float s = dstWidth / width;
        // Picks the larger scale so the scaled photo covers the target; e.g. 1920x1080 into
        // 720x1280 first tries 0.375, giving height 405, so it switches to about 1.185 and width
        // about 2276.
        if (height * s < dstHeight) {
            s = dstHeight / height;
            width *= s;
            height = dstHeight;
        } else {
            height *= s;
            width = dstWidth;
        }

        mx.setScale(s, s);

        RectF rect = new RectF(0,0, width, height);
        // Centres a target-sized window, e.g. insetting about 778 px horizontally and 0
        // vertically.
        rect.inset((width - dstWidth) / 2, (height - dstHeight) / 2);

        // Divides back by s because createBitmap selects the region in source pixels before
        // applying the scale; e.g. left about 656 and width about 608.
        rect.left /= s;
        rect.top /= s;
        rect.right /= s;
        rect.bottom /= s;
        Bitmap cropped = Bitmap.createBitmap(bmp, (int)rect.left, (int)rect.top, (int)rect.width(), (int)rect.height(), mx, true);
        // createBitmap can return the source itself, which must then stay unrecycled.
        if (cropped != bmp) bmp.recycle();
        try {
            OutputStream os = getContentResolver().openOutputStream(outputUri);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            // Only a successful write sets RESULT_OK; on failure the activity still finishes,
            // without a result.
            setResult(RESULT_OK, new Intent().setData(outputUri).putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
        } catch (Exception e) { e.printStackTrace(); }

        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before the null check so a camera built later starts itself in initCamera.
        started = true;
        if (camera != null) camera.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared so a camera built while stopped waits for onStart.
        started = false;
        if (camera != null) camera.stop();
    }

    protected void switchCamera() {
        if (camera != null) try {
            if (frontCamera)
                camera.switchTo(LensPositionSelectorsKt.back(), new CameraConfiguration());
            else
                camera.switchTo(LensPositionSelectorsKt.front(), new CameraConfiguration());
            // Flipped only after switchTo returns normally, so a failed switch keeps mirroring
            // matched to the lens still in use.
            frontCamera = !frontCamera;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected void adjustZoom(boolean zoomEnlarge) {
        // Steps by 0.1 and clamps to 0..1; e.g. at 1 zooming in gives 1.1, clamped back to 1, so
        // setZoom is skipped.
        float rlt = zoom + (zoomEnlarge ? 0.1f : -0.1f);
        if (rlt < 0) rlt = 0;
        else if (rlt > 1) rlt = 1;
        if (rlt != zoom) {
            zoom = rlt;
            camera.setZoom(zoom);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // View Events
    //
    @OnClick(R.id.detect_switch)
    void click_switch() {
        switchCamera();
    }

    @OnClick(R.id.detect_close)
    void click_close() {
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Permission
    //
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matches the request code used in onCreate; hasCameraPermission builds the camera if the
        // grant went through, otherwise an alert asks the user to check the phone settings.
        if (requestCode == PERMISSIONS.hashCode()) {
            if (hasCameraPermission() == false)
                getUiHelper().showAlert("相机权限不足，请检查手机设置");
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stops at the first permission not held, and builds the camera through initCamera whenever
     * all are held, so each true result creates a new camera.
     */
    boolean hasCameraPermission() {
        boolean allow = true;
        for (String p : PERMISSIONS) {
            allow = (checkCallingOrSelfPermission(p) == PackageManager.PERMISSION_GRANTED);
            if (allow == false) break;
        }
        if (allow) initCamera();
        return allow;
    }
}
