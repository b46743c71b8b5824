/*
 * Stand-in for Fotoapparat FaceDetector's CameraOverlayLayout, under the name the app uses: a frame that
 * stacks the camera view and the rectangles drawn over it, each filling it.
 */
package io.fotoapparat.facedetector.b;

import android.content.Context;
import android.widget.FrameLayout;

public class a_2 extends FrameLayout {

    public a_2(Context context) {
        super(context);
    }
}
