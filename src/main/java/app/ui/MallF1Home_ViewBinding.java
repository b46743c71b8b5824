/*
 * Binds the refresh layout and RecyclerView fields of a MallF1Home target from its root view, and
 * throws if either is missing or has another type. unbind nulls both fields and the stored target,
 * so calling it twice throws.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.view.KmRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class MallF1Home_ViewBinding<T extends MallF1Home> implements Unbinder {
  protected T target;

  public MallF1Home_ViewBinding(T target, View source) {
    this.target = target;

    target.vRefresh = Utils.findRequiredViewAsType(source, R.id.mall_home_refresh, "field 'vRefresh'", KmRefreshLayout.class);
    target.vList = Utils.findRequiredViewAsType(source, R.id.mall_home_list, "field 'vList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vRefresh = null;
    target.vList = null;

    this.target = null;
  }
}
