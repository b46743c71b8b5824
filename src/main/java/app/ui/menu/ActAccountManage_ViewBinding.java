/*
 * Connects an ActAccountManage instance to its inflated layout. The constructor looks up the phone
 * text view and four clickable rows, then forwards each row's clicks to the matching handler on
 * the target. unbind may run once; it clears the target's field and every listener so the view
 * tree no longer points back at the activity.
 */
package app.ui.menu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActAccountManage_ViewBinding<T extends ActAccountManage> implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as already cleared, which makes a second unbind
   * throw.
   */
  protected T target;

  /**
   * Each row view is kept so unbind can remove the listener from the same view it was set on.
   */
  private View view2131689698;

  private View view2131689700;

  private View view2131689701;

  private View view2131689702;

  public ActAccountManage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails with the quoted description if the layout lacks this id or the view is not a TextView.
    target.vPhone = Utils.findRequiredViewAsType(source, R.id.manage_phone_num, "field 'vPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.manage_phone, "method 'click_phone'");
    view2131689698 = view;
    // The debouncing listener filters rapid repeat taps before doClick reaches the target's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_phone();
      }
    });
    view = Utils.findRequiredView(source, R.id.manage_login_password, "method 'click_login_password'");
    view2131689700 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_login_password();
      }
    });
    view = Utils.findRequiredView(source, R.id.manage_gesture_password, "method 'click_gesture_password'");
    view2131689701 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_gesture_password();
      }
    });
    view = Utils.findRequiredView(source, R.id.manage_accounts, "method 'click_accounts'");
    view2131689702 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_accounts();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vPhone = null;

    view2131689698.setOnClickListener(null);
    view2131689698 = null;
    view2131689700.setOnClickListener(null);
    view2131689700 = null;
    view2131689701.setOnClickListener(null);
    view2131689701 = null;
    view2131689702.setOnClickListener(null);
    view2131689702 = null;

    // Cleared last, after every listener is detached, so a repeat call fails at the null check
    // above.
    this.target = null;
  }
}
