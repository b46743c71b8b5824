/*
 * Connects ActAuthNameOld's view fields and handlers to a layout and later detaches them. The
 * constructor looks up each required view by id, casts the image and text views to their declared
 * types, and installs click listeners, plus long-click listeners on the three card slots, that
 * forward to the activity's methods. The card and start views are kept in fields so unbind can
 * remove their listeners. unbind nulls the activity's view fields, clears those listeners and
 * drops the target, and a second call throws.
 */
package app.ui.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

/**
 * The type parameter lets the same binding serve any subclass of ActAuthNameOld.
 */
public class ActAuthNameOld_ViewBinding<T extends ActAuthNameOld> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listeners set on this view.
   */
  private View cardAView;

  private View cardBView;

  private View cardCView;

  private View startView;

  private View startView2;

  private View startView3;

  public ActAuthNameOld_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredView fails at bind time when the id is missing from the layout, and the
    // description string names the field in that error.
    target.vStep1 = Utils.findRequiredView(source, R.id.auth_name_step1, "field 'vStep1'");
    target.vStep2 = Utils.findRequiredView(source, R.id.auth_name_step2, "field 'vStep2'");
    target.vStep3 = Utils.findRequiredView(source, R.id.auth_name_step3, "field 'vStep3'");
    View view;
    // One lookup serves the field and both handlers; castView then checks that the view really is
    // an ImageView.
    view = Utils.findRequiredView(source, R.id.auth_name_card_a, "field 'vCardA', method 'click_card', and method 'click_card_long'");
    target.vCardA = Utils.castView(view, R.id.auth_name_card_a, "field 'vCardA'", ImageView.class);
    cardAView = view;
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // being handled, so a quick double tap opens only one source dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_card(v);
      }
    });
    // Passes through click_card_long's result, which is always true, so the long press is
    // consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.click_card_long(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_name_card_b, "field 'vCardB', method 'click_card', and method 'click_card_long'");
    target.vCardB = Utils.castView(view, R.id.auth_name_card_b, "field 'vCardB'", ImageView.class);
    cardBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_card(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.click_card_long(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_name_card_c, "field 'vCardC', method 'click_card', and method 'click_card_long'");
    target.vCardC = Utils.castView(view, R.id.auth_name_card_c, "field 'vCardC'", ImageView.class);
    cardCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_card(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.click_card_long(v);
      }
    });
    // The text views get no listeners, so they are bound by type without keeping a reference.
    target.vName = Utils.findRequiredViewAsType(source, R.id.auth_name_name, "field 'vName'", TextView.class);
    target.vIdcard = Utils.findRequiredViewAsType(source, R.id.auth_name_id, "field 'vIdcard'", TextView.class);
    target.vOrg = Utils.findRequiredViewAsType(source, R.id.auth_name_org, "field 'vOrg'", TextView.class);
    target.vAddress = Utils.findRequiredViewAsType(source, R.id.auth_name_address, "field 'vAddress'", TextView.class);
    target.vDate1 = Utils.findRequiredViewAsType(source, R.id.auth_name_date1, "field 'vDate1'", TextView.class);
    target.vDate2 = Utils.findRequiredViewAsType(source, R.id.auth_name_date2, "field 'vDate2'", TextView.class);
    // The three start buttons each map to one step handler and are kept for unbind.
    view = Utils.findRequiredView(source, R.id.auth_name_start, "method 'click_start'");
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_start();
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_name_start2, "method 'click_start2'");
    startView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_start2();
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_name_start3, "method 'click_start3'");
    startView3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_start3();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise call methods on the nulled view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vStep1 = null;
    target.vStep2 = null;
    target.vStep3 = null;
    target.vCardA = null;
    target.vCardB = null;
    target.vCardC = null;
    target.vName = null;
    target.vIdcard = null;
    target.vOrg = null;
    target.vAddress = null;
    target.vDate1 = null;
    target.vDate2 = null;

    // Listeners are removed so the views no longer call into the activity after unbinding.
    cardAView.setOnClickListener(null);
    cardAView.setOnLongClickListener(null);
    cardAView = null;
    cardBView.setOnClickListener(null);
    cardBView.setOnLongClickListener(null);
    cardBView = null;
    cardCView.setOnClickListener(null);
    cardCView.setOnLongClickListener(null);
    cardCView = null;
    startView.setOnClickListener(null);
    startView = null;
    startView2.setOnClickListener(null);
    startView2 = null;
    startView3.setOnClickListener(null);
    startView3 = null;

    // Cleared last, and this is what makes a later unbind call throw.
    this.target = null;
  }
}
