/*
 * Stand-in for Fotoapparat's CameraView: the view the camera preview shows
 * in (a SurfaceView handed to android.hardware.Camera).
 */
package io.fotoapparat.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

public class CameraView extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView surface;
    private Camera camera;
    private boolean displaySet;

    public CameraView(Context context) {
        super(context);
        // Fotoapparat's CameraView renders into a TextureView and scales the preview; this
        // SurfaceView just fills the frame.
        surface = new SurfaceView(context);
        addView(surface);
        surface.getHolder().addCallback(this);
    }

    /** Shows the camera's preview here, now if the surface exists, else once it is created. */
    public void attach(Camera camera) {
        this.camera = camera;
        displaySet = false;
        setDisplay();
    }

    public void detach() {
        camera = null;
    }

    private void setDisplay() {
        SurfaceHolder holder = surface.getHolder();
        Surface s = holder.getSurface();
        if (camera == null || displaySet || s == null || !s.isValid()) return;
        try {
            camera.setPreviewDisplay(holder);
            displaySet = true;
        } catch (IOException e) {
            Log.w("CameraView", "preview display", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        displaySet = false;
    }
}
