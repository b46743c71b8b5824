/*
 * Lays out one ImageView per item in a horizontal row, each with width 0 and weight 1 so that N
 * items get 1/N of the width each. setItems clears the row and rebuilds it from the list every
 * time, with Glide loading each item's getImage value.
 */
package app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Objects;

/**
 * Header of a KmRefreshLayout: shows its items' images side by side, in equal shares of the width.
 */
public class KmRefreshHeader2 extends LinearLayout {

    public interface Item {
        /** What the header loads with Glide (a URL). */
        Object getImage();
    }

    /**
     * Pairs an image with a link. Both take part in equals and hashCode, so two items are equal
     * only when both strings match.
     */
    public static class ImageItem implements Item {
        final String image;
        final String link;

        public ImageItem(String image, String link) {
            this.image = image;
            this.link = link;
        }

        @Override
        public Object getImage() {
            return image;
        }

        @Override
        public boolean equals(Object o) {
            // instanceof is false for null, so equals(null) returns false.
            if (!(o instanceof ImageItem))
                return false;
            ImageItem other = (ImageItem) o;
            // Objects.equals treats two null fields as equal.
            return Objects.equals(image, other.image) && Objects.equals(link, other.link);
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so equal items hash alike.
            return Objects.hash(image, link);
        }
    }

    /**
     * The list as last given, possibly null.
     */
    List<Item> items;

    public KmRefreshHeader2(Context context) {
        this(context, null);
    }

    public KmRefreshHeader2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public List<Item> getItems() {
        return items;
    }

    /** Shows these items' images; null or empty shows none. */
    public void setItems(List<Item> items) {
        this.items = items;
        // Old views are removed first, so null leaves the row empty.
        removeAllViews();
        if (items == null)
            return;
        for (Item item : items) {
            ImageView view = new ImageView(getContext());
            // Adjusting bounds lets each image's height follow its aspect ratio within its share
            // of the width.
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Width 0 with weight 1: three items in 900 px get 300 px each.
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // A null item still gets its own view and slot, loaded with a null model.
            Glide.with(this).load(item == null ? null : item.getImage()).into(view);
        }
    }
}
