/*
 * Binds the home_drawer view to ActHome's vDrawer as a DrawerLayout, and unbind clears it,
 * throwing if the bindings were already cleared.
 */
package app.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActHome_ViewBinding<T extends ActHome> implements Unbinder {
  protected T target;

  public ActHome_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is missing or not a DrawerLayout.
    target.vDrawer = Utils.findRequiredViewAsType(source, R.id.home_drawer, "field 'vDrawer'", DrawerLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vDrawer = null;

    this.target = null;
  }
}
