/*
 * Supplies images to Html.fromHtml through parseHtml. For each img source, getDrawable decodes
 * inline base64 PNG, JPEG or GIF data, or downloads an http or https URL on the calling thread. It
 * wraps the bitmap in a drawable bounded to its intrinsic size. Bitmaps go into a per-instance map
 * created on first use, keyed by the base64 payload or by the full URL, so a repeated source is
 * decoded once. Any other source yields null.
 */
package app.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HtmlImageGetter implements Html.ImageGetter {
    static String[] dataImagePrefixes = {"data:image/png;base64,", "data:image/jpeg;base64,", "data:image/gif;base64,"};
    static String[] httpPrefixes = {"http://", "https://"};
    Map<String, Bitmap> imageCache;
    Context context;

    void cacheBitmap(String key, Bitmap value) {
        if (imageCache == null) imageCache = new HashMap<>();
        imageCache.put(key, value);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    Bitmap getCachedBitmap(String key) {
        return imageCache != null ? imageCache.get(key) : null;
    }

    Drawable toDrawable(Bitmap bitmap) {
        Drawable drawable = null;
        if (bitmap != null) {
            // With the density set to xhigh, the drawable's intrinsic size is scaled from 320 dpi
            // rather than from the bitmap's decoded density.
            bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
            Resources resources = context != null ? context.getResources() : null;
            drawable = new BitmapDrawable(resources, bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    @Override
    public Drawable getDrawable(String source) {
        Bitmap bitmap;
        // A null source skips both branches and returns null.
        boolean unhandled = source != null;
        Drawable result = null;
        // Inline base64 images
        if (unhandled) {
            for (String prefix : dataImagePrefixes) {
                if (source.startsWith(prefix)) {
                    unhandled = false;
                    // The lookup and the later cache write both use the payload without its
                    // prefix, so hits match.
                    bitmap = getCachedBitmap(source.substring(prefix.length()));
                    if (bitmap == null)
                        try {
                            source = source.substring(prefix.length());
                            byte[] bytes = Base64.decode(source, Base64.DEFAULT);
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            // A failed decode gives null, and storing null reads back as a miss,
                            // so the source is decoded again next time.
                            cacheBitmap(source, bitmap);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    result = toDrawable(bitmap);
                    break;
                }
            }
        }

        // Remote images, loaded synchronously
        if (unhandled) {
            for (String prefix : httpPrefixes) {
                if (source.startsWith(prefix)) {
                    bitmap = getCachedBitmap(source);
                    if (bitmap == null) {
                        try {
                            // try-with-resources closes the stream even when decoding throws. Any
                            // failure leaves bitmap null, so the result is null.
                            try (InputStream inputStream = new URL(source).openStream()) {
                                bitmap = BitmapFactory.decodeStream(inputStream);
                                cacheBitmap(source, bitmap);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    result = toDrawable(bitmap);
                    break;
                }
            }
        }
        return result;
    }

    public CharSequence parseHtml(String html) {
        // From API 24 the overload with flags is used in compact mode; older versions use the
        // plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, this, null);
        return Html.fromHtml(html, this, null);
    }
}
