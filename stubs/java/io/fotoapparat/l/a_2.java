/*
 * Stand-in for Fotoapparat's BitmapPhoto, under the name the app uses: field a = bitmap, b_4 = the
 * rotation in degrees that turns the photo upright.
 */
package io.fotoapparat.l;

import android.graphics.Bitmap;

public class a_2 {

    public final Bitmap a;
    public final int b_4;

    public a_2(Bitmap bitmap, int rotationDegrees) {
        this.a = bitmap;
        this.b_4 = rotationDegrees;
    }
}
