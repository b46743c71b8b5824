/*
 * Connects ActPhoneBind's two text fields and its two click handlers to views found under the
 * source view, and unbind removes those connections. Each required lookup throws if the id is
 * missing, and the error message names the field or method. Clicks pass through
 * DebouncingOnClickListener before they reach the activity.
 */
package app.ui.menu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActPhoneBind_ViewBinding<T extends ActPhoneBind> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept so that unbind can remove their listeners.
   */
  private View viewGetCode;

  private View viewStart;

  public ActPhoneBind_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.vPhone = Utils.findRequiredViewAsType(source, R.id.phone_bind_num, "field 'vPhone'", TextView.class);
    target.vCode = Utils.findRequiredViewAsType(source, R.id.phone_bind_code, "field 'vCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.phone_bind_get_code, "method 'click_get_code'");
    viewGetCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click_get_code();
      }
    });
    view = Utils.findRequiredView(source, R.id.phone_bind_start, "method 'click_start'");
    viewStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click_start();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null only after a previous unbind, so a second call fails here instead of removing
    // bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vPhone = null;
    target.vCode = null;

    // Removing the listeners drops the anonymous classes' references to target, so the views no
    // longer hold on to the activity.
    viewGetCode.setOnClickListener(null);
    viewGetCode = null;
    viewStart.setOnClickListener(null);
    viewStart = null;

    this.target = null;
  }
}
