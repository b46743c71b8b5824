/*
 * Stand-in for Fotoapparat's LensPosition: the way a lens faces, matched against android.hardware.Camera's
 * cameras.
 */
package io.fotoapparat.characteristic;

import android.hardware.Camera;

/**
 * Enum here; Fotoapparat's is a sealed class with Front, Back, External.
 */
public enum LensPosition {
    FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT),
    BACK(Camera.CameraInfo.CAMERA_FACING_BACK);

    final int facing;

    LensPosition(int facing) {
        this.facing = facing;
    }

    /** The id of the first camera facing this way, or -1 when the device has none. */
    public int cameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) return id;
        }
        return -1;
    }
}
