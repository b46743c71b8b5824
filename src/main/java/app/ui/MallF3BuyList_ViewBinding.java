/*
 * Fills the fragment's vList, vSum and vCheck fields from the source view and wires the check-all
 * and deal views to click_check and click_deal through debouncing click listeners. The constructor
 * must run before the fragment touches those fields. unbind nulls them, detaches both listeners
 * and clears the target, so a second unbind throws IllegalStateException.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class MallF3BuyList_ViewBinding<T extends MallF3BuyList> implements Unbinder {
  protected T target;

  private View checkAllView;
  private View dealView;

  public MallF3BuyList_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.vList = Utils.findRequiredViewAsType(source, R.id.mall_to_buy_list, "field 'vList'", RecyclerView.class);
    target.vSum = Utils.findRequiredViewAsType(source, R.id.mall_to_buy_sum, "field 'vSum'", TextView.class);
    // The check-all view is both the vCheck field and the click_check trigger, so it is looked up
    // once and then cast to CompoundButton.
    view = Utils.findRequiredView(source, R.id.mall_to_buy_check_all, "field 'vCheck' and method 'click_check'");
    target.vCheck = Utils.castView(view, R.id.mall_to_buy_check_all, "field 'vCheck'", CompoundButton.class);
    checkAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_check();
      }
    });
    view = Utils.findRequiredView(source, R.id.mall_to_buy_deal, "method 'click_deal'");
    dealView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_deal();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end, so this check turns a repeated unbind into an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vList = null;
    target.vSum = null;
    target.vCheck = null;

    checkAllView.setOnClickListener(null);
    checkAllView = null;
    dealView.setOnClickListener(null);
    dealView = null;

    this.target = null;
  }
}
