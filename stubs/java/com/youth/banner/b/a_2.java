package com.youth.banner.b;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for youth Banner's ImageLoader, which no registry serves: app.view.KmBanner asks it for
 * each page's view (b) and has it show the page's item in that view (a).
 */
public abstract class a_2 {
    /** Shows the item (path) in the page's image view. */
    public abstract void a(Context context, Object path, ImageView imageView);

    /** Makes the image view of one page. */
    public ImageView a(Context context) {
        return new ImageView(context);
    }

    /** Makes the view of one page; the banner shows items in it through a(Context, Object, ImageView). */
    public View b(Context context) {
        return a(context);
    }
}
