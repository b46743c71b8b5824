/*
 * Compresses a bitmap to JPEG in memory and returns the bytes as single-line Base64 text.
 */
package app.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns bitmaps into the Base64 JPEG text that the image fields of the API take.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The bitmap as Base64 of its JPEG (quality 90), without line breaks; null for a null bitmap.
     * With recycle, the bitmap is recycled once encoded.
     */
    public static String encode(Bitmap bitmap, boolean recycle) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100; the whole JPEG is held in memory before encoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Recycling happens only after compress has copied the pixels out; the caller must not
        // draw the bitmap afterwards.
        if (recycle)
            bitmap.recycle();
        // NO_WRAP leaves out the line breaks that Base64 adds by default.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
