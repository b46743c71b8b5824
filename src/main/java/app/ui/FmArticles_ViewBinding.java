/*
 * Binds the refresh layout and article list views of an FmArticles target by id from its root
 * view, and throws if either is missing or has another type. unbind nulls both fields and the
 * stored target, so a second unbind call throws.
 */
package app.ui;

import android.view.View;

import app.view.KmRecyclerView;
import app.view.KmRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class FmArticles_ViewBinding<T extends FmArticles> implements Unbinder {
  protected T target;

  public FmArticles_ViewBinding(T target, View source) {
    this.target = target;

    target.vRefresh = Utils.findRequiredViewAsType(source, R.id.articles_refresh, "field 'vRefresh'", KmRefreshLayout.class);
    target.vList = Utils.findRequiredViewAsType(source, R.id.articles_list, "field 'vList'", KmRecyclerView.class);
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
