/*
 * Detector variant that starts on the front lens, shows the face mask, and targets a horizontally
 * centred region 300/450 wide and 300/800 high, starting 250/800 down.
 */
package app.ui;

import com.chaojiguanjia666.R;

import io.fotoapparat.facedetector.Rectangle;

public class ActDetectFace extends ActDetect {

    @Override
    protected boolean defaultFrontCamera() {
        return true;
    }

    @Override
    protected boolean allowSwitchOnSwipe() {
        return true;
    }

    @Override
    protected int getMaskResource() {
        return R.mipmap.detect_face;
    }

    @Override
    protected Rectangle getDetectRegion() {
        return new Rectangle(75f/450, 250f/800, 300f/450, 300f/800);
    }
}
