/*
 * Fills F1's refresh layout, refresh header and list fields from the inflated view, using lookups
 * that fail when an id is missing or the view has the wrong type. unbind() nulls those fields and
 * the target, so a second call throws.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.view.KmRefreshHeader2;
import app.view.KmRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class F1_ViewBinding<T extends F1> implements Unbinder {
    protected T target;

    public F1_ViewBinding(T target, View source) {
        this.target = target;

        target.vRefresh = Utils.findRequiredViewAsType(source, R.id.f1_refresh, "field 'vRefresh'", KmRefreshLayout.class);
        target.vHeader = Utils.findRequiredViewAsType(source, R.id.f1_refresh_header, "field 'vHeader'", KmRefreshHeader2.class);
        target.vList = Utils.findRequiredViewAsType(source, R.id.f1_list, "field 'vList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.vRefresh = null;
        target.vHeader = null;
        target.vList = null;

        this.target = null;
    }
}
