/*
 * Row holder that adds null-tolerant text, Glide image loading and child click routing to
 * BaseViewHolder. childClickListener starts null and is filled by
 * BaseMultiAdapter.onCreateViewHolder once the holder is built. Only after that does
 * addOnClickListener register a working listener. The image methods look up the view, resolve an
 * optional fallback drawable, and start a Glide request bound to that view.
 */
package app.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Row holder of BaseMultiAdapter: the view helpers of its base, plus null-safe text, images
 * loaded with Glide, and child views whose clicks reach the adapter's onClick(View, int).
 */
public class RecyclerViewHolder extends BaseViewHolder {
    /** Receives the clicks of the views given to addOnClickListener; the adapter sets it. */
    View.OnClickListener childClickListener;

    public RecyclerViewHolder(View view) {
        super(view);
    }

    /** Clicks on this child view go to the adapter's onClick(View, int). */
    public void addOnClickListener(int viewId) {
        // Registers whatever childClickListener holds now; called before the adapter sets it, the
        // listener is null.
        setOnClickListener(viewId, childClickListener);
    }

    /** Like setText, but does nothing when the row has no such text view. */
    public void setTextSafely(int viewId, CharSequence value) {
        // instanceof is false both for a missing view and for one that is not a TextView, so
        // either case is skipped quietly.
        View view = getView(viewId);
        if (view instanceof TextView)
            ((TextView) view).setText(value);
    }

    public void setImage(int viewId, Object url) {
        // 0 means no placeholder and no error image.
        setImage(viewId, url, 0);
    }

    /**
     * Loads the image at url into the image view; defaultRes shows while it loads and when it
     * fails. A defaultRes that names no drawable (0 included) shows nothing.
     */
    public void setImage(int viewId, Object url, int defaultRes) {
        // The id must name an ImageView in this row, unlike setTextSafely, which checks.
        ImageView view = getView(viewId);
        Drawable dft = null;
        // dft stays null for 0 or for an id that does not resolve, and a null placeholder or error
        // drawable makes Glide show nothing in those states.
        if (defaultRes != 0) {
            try {
                dft = ContextCompat.getDrawable(view.getContext(), defaultRes);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        // Glide.with(view) ties the request to the view's host lifecycle, and into(view) replaces
        // any earlier request on the same view, so a reused row does not receive the old image.
        Glide.with(view).load(url).apply(new RequestOptions().placeholder(dft).error(dft)).into(view);
    }
}
