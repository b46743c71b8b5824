/*
 * Binds the tab layout and pager views of ActArticles to its fields, and clears them on unbind.
 */
package app.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActArticles_ViewBinding<T extends ActArticles> implements Unbinder {
  protected T target;

  public ActArticles_ViewBinding(T target, View source) {
    this.target = target;

    target.vTabs = Utils.findRequiredViewAsType(source, R.id.articles_tabs, "field 'vTabs'", TabLayout.class);
    target.vPager = Utils.findRequiredViewAsType(source, R.id.articles_pager, "field 'vPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vTabs = null;
    target.vPager = null;

    this.target = null;
  }
}
