/*
 * Stand-in for Fotoapparat's PhotoResult: the photo a takePicture() call will give; a() = toBitmap().
 */
package io.fotoapparat.l;

public class PhotoResult {

    private final PendingResult<a_2> bitmap = new PendingResult<>();

    /** toBitmap(): the photo as a bitmap with its rotation. */
    public PendingResult<a_2> a() {
        return bitmap;
    }

    /** Called by the camera once the photo is there. */
    public void set(a_2 photo) {
        bitmap.set(photo);
    }
}
