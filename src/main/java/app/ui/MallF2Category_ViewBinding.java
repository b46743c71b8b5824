/*
 * Binds the TabLayout and RecyclerView fields of a MallF2Category target from its root view, and
 * throws if either is missing or has another type. unbind nulls both fields and the stored target,
 * so a second call throws.
 */
package app.ui;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class MallF2Category_ViewBinding<T extends MallF2Category> implements Unbinder {
  protected T target;

  public MallF2Category_ViewBinding(T target, View source) {
    this.target = target;

    target.vTabs = Utils.findRequiredViewAsType(source, R.id.mall_category_tabs, "field 'vTabs'", TabLayout.class);
    target.vList = Utils.findRequiredViewAsType(source, R.id.mall_category_list, "field 'vList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vTabs = null;
    target.vList = null;

    this.target = null;
  }
}
