/*
 * Detector variant that starts on the back lens, shows the card mask, and targets a square at
 * 485/800 across and 140/450 down, 120/800 wide and 120/450 high.
 */
package app.ui;

import com.chaojiguanjia666.R;

import io.fotoapparat.facedetector.Rectangle;

public class ActDetectCard extends ActDetect {

    @Override
    protected boolean defaultFrontCamera() {
        return false;
    }

    @Override
    protected boolean allowSwitchOnSwipe() {
        return true;
    }

    @Override
    protected int getMaskResource() {
        return R.mipmap.detect_card;
    }

    @Override
    protected Rectangle getDetectRegion() {
        return new Rectangle(485f/800, 140f/450, 120f/800, 120f/450);
    }
}
