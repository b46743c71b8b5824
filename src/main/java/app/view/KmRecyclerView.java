/*
 * Vertical RecyclerView by default: a LinearLayoutManager is set only when the XML attributes,
 * read by the super constructor, gave no layout manager.
 */
package app.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that lays its rows out as a vertical list unless its XML gives app:layoutManager.
 */
public class KmRecyclerView extends RecyclerView {

    public KmRecyclerView(Context context) {
        this(context, null);
    }

    public KmRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The super constructor has already applied any app:layoutManager, so this only fills the
        // gap.
        if (getLayoutManager() == null)
            setLayoutManager(new LinearLayoutManager(context));
    }
}
