/*
 * Connects ActAuthName's view fields and handlers to a layout and later detaches them. The
 * constructor binds three card image slots with click and long-click listeners that forward to
 * click_card and click_card_long. It then binds seven text views, among them phone, SMS code and
 * card number, and attaches debounced click listeners that call click_send_sms and click_start.
 * unbind nulls the target's fields, removes the listeners kept in its own view fields and drops
 * the target, and a second call throws.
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
 * The type parameter lets the same binding serve any subclass of ActAuthName.
 */
public class ActAuthName_ViewBinding<T extends ActAuthName> implements Unbinder {
  protected T target;

  private View cardAView;

  private View cardBView;

  private View cardCView;

  /**
   * Kept, like the other view fields here, only so unbind can detach its listener.
   */
  private View smsSendView;

  private View startView;

  public ActAuthName_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing, and castView checks that the view is an
    // ImageView; the description string names the field and both handlers in that error.
    view = Utils.findRequiredView(source, R.id.auth_name_card_a, "field 'vCardA', method 'click_card', and method 'click_card_long'");
    target.vCardA = Utils.castView(view, R.id.auth_name_card_a, "field 'vCardA'", ImageView.class);
    cardAView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_card(v);
      }
    });
    // Returns click_card_long's result to the framework, which decides whether the long press is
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
    target.vName = Utils.findRequiredViewAsType(source, R.id.auth_name_name, "field 'vName'", TextView.class);
    target.vId = Utils.findRequiredViewAsType(source, R.id.auth_name_id, "field 'vId'", TextView.class);
    target.vOrg = Utils.findRequiredViewAsType(source, R.id.auth_name_org, "field 'vOrg'", TextView.class);
    // vDate is bound to the auth_name_date1 view.
    target.vDate = Utils.findRequiredViewAsType(source, R.id.auth_name_date1, "field 'vDate'", TextView.class);
    target.vPhone = Utils.findRequiredViewAsType(source, R.id.auth_phone_num, "field 'vPhone'", TextView.class);
    target.vSmsCode = Utils.findRequiredViewAsType(source, R.id.auth_sms_code, "field 'vSmsCode'", TextView.class);
    target.vCardNum = Utils.findRequiredViewAsType(source, R.id.auth_card_num, "field 'vCardNum'", TextView.class);
    // The SMS button has no field on the target and is reached only through this listener.
    view = Utils.findRequiredView(source, R.id.auth_sms_send, "method 'click_send_sms'");
    smsSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_send_sms();
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_name_start, "method 'click_start'");
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_start();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise call methods on the nulled view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vCardA = null;
    target.vCardB = null;
    target.vCardC = null;
    target.vName = null;
    target.vId = null;
    target.vOrg = null;
    target.vDate = null;
    target.vPhone = null;
    target.vSmsCode = null;
    target.vCardNum = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // target.
    cardAView.setOnClickListener(null);
    cardAView.setOnLongClickListener(null);
    cardAView = null;
    cardBView.setOnClickListener(null);
    cardBView.setOnLongClickListener(null);
    cardBView = null;
    cardCView.setOnClickListener(null);
    cardCView.setOnLongClickListener(null);
    cardCView = null;
    smsSendView.setOnClickListener(null);
    smsSendView = null;
    startView.setOnClickListener(null);
    startView = null;

    // Cleared last, and this is what makes a later unbind call throw.
    this.target = null;
  }
}
