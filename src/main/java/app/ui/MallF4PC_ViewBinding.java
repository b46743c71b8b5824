/*
 * Connects MallF4PC to its layout. The constructor stores the three header views into vHead, vName
 * and vPhone, and attaches a debouncing click listener to each of nine clickable views, each
 * listener calling the matching click_ method on the fragment. Every clickable view is kept in a
 * field so that unbind can detach its listener. unbind nulls the header fields, clears the
 * listeners and the target, and throws IllegalStateException if called again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class MallF4PC_ViewBinding<T extends MallF4PC> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the listeners; the header views have no listeners, so only the
   * fragment's fields keep them.
   */
  private View toProfileView;
  private View orderToPayView;
  private View orderToSendView;
  private View orderToTakeView;
  private View orderAllView;
  private View toAddressView;
  private View toSettingView;
  private View toAgreeView;
  private View exitView;

  /**
   * findRequiredView throws when an id isn't found in the source view, naming the field or method
   * in its message, so every id below must be present.
   */
  public MallF4PC_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.vHead = Utils.findRequiredViewAsType(source, R.id.mall_pc_head, "field 'vHead'", ImageView.class);
    target.vName = Utils.findRequiredViewAsType(source, R.id.mall_pc_name, "field 'vName'", TextView.class);
    target.vPhone = Utils.findRequiredViewAsType(source, R.id.mall_pc_phone, "field 'vPhone'", TextView.class);
    // The same local variable is reused for each lookup; the field assignment right after it keeps
    // the reference that unbind needs.
    view = Utils.findRequiredView(source, R.id.mall_pc_to_profile, "method 'click_to_profile'");
    toProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_to_profile();
      }
    });
    view = Utils.findRequiredView(source, R.id.mall_pc_order_to_pay, "method 'click_order_to_pay'");
    orderToPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_order_to_pay();
      }
    });
    view = Utils.findRequiredView(source, R.id.mall_pc_order_to_send, "method 'click_order_to_send'");
    orderToSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_order_to_send();
      }
    });
    view = Utils.findRequiredView(source, R.id.mall_pc_order_to_take, "method 'click_order_to_take'");
    orderToTakeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_order_to_take();
      }
    });
    view = Utils.findRequiredView(source, R.id.mall_pc_order_all, "method 'click_order_all'");
    orderAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_order_all();
      }
    });
    view = Utils.findRequiredView(source, R.id.mall_pc_to_address, "method 'click_to_address'");
    toAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_to_address();
      }
    });
    view = Utils.findRequiredView(source, R.id.mall_pc_to_setting, "method 'click_to_setting'");
    toSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_to_setting();
      }
    });
    // Besides exit, this is the only entry whose fragment method does more than show a toast.
    view = Utils.findRequiredView(source, R.id.mall_pc_to_agree, "method 'click_to_agree'");
    toAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_to_agree();
      }
    });
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a fast
    // double tap doesn't run click_exit and its finish() twice.
    view = Utils.findRequiredView(source, R.id.mall_pc_exit, "method 'click_exit'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_exit();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vHead = null;
    target.vName = null;
    target.vPhone = null;

    // Each listener is detached before its field is nulled; the order across the nine views
    // doesn't matter.
    toProfileView.setOnClickListener(null);
    toProfileView = null;
    orderToPayView.setOnClickListener(null);
    orderToPayView = null;
    orderToSendView.setOnClickListener(null);
    orderToSendView = null;
    orderToTakeView.setOnClickListener(null);
    orderToTakeView = null;
    orderAllView.setOnClickListener(null);
    orderAllView = null;
    toAddressView.setOnClickListener(null);
    toAddressView = null;
    toSettingView.setOnClickListener(null);
    toSettingView = null;
    toAgreeView.setOnClickListener(null);
    toAgreeView = null;
    exitView.setOnClickListener(null);
    exitView = null;

    this.target = null;
  }
}
