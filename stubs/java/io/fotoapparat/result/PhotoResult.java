/*
 * Stand-in for Fotoapparat's PhotoResult: the photo a takePicture() call will give.
 */
package io.fotoapparat.result;

/**
 * No saveToFile here, unlike Fotoapparat's PhotoResult.
 */
public class PhotoResult {

    private final PendingResult<BitmapPhoto> bitmap = new PendingResult<>();

    /** The photo as a bitmap with its rotation. */
    public PendingResult<BitmapPhoto> toBitmap() {
        return bitmap;
    }

    /** Called by the camera once the photo is there. */
    public void set(BitmapPhoto photo) {
        bitmap.set(photo);
    }
}
