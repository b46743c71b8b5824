package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for youth Banner's ImageLoader, which no registry serves: app.view.KmBanner asks it for
 * each page's view (createImageView) and has it show the page's item in that view (displayImage).
 */
public abstract class ImageLoader {
    /** Shows the item (path) in the page's image view. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** Makes the image view of one page. */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
