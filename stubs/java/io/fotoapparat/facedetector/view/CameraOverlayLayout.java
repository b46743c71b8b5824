/*
 * Stand-in for Fotoapparat FaceDetector's CameraOverlayLayout: a frame that
 * stacks the camera view and the rectangles drawn over it, each filling it.
 */
package io.fotoapparat.facedetector.view;

import android.content.Context;
import android.widget.FrameLayout;

public class CameraOverlayLayout extends FrameLayout {

    public CameraOverlayLayout(Context context) {
        super(context);
    }
}
