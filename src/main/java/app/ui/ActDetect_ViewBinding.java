/*
 * Binds ActDetect's mask view and wires the switch and close buttons to click_switch and
 * click_close through DebouncingOnClickListener; unbind clears those references and listeners.
 */
package app.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActDetect_ViewBinding<T extends ActDetect> implements Unbinder {
  protected T target;

  private View switchView;

  private View closeView;

  public ActDetect_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the source view, naming the field or
    // method in its message.
    target.vMask = Utils.findRequiredView(source, R.id.detect_mask, "field 'vMask'");
    view = Utils.findRequiredView(source, R.id.detect_switch, "method 'click_switch'");
    switchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_switch();
      }
    });
    view = Utils.findRequiredView(source, R.id.detect_close, "method 'click_close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_close();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vMask = null;
    switchView.setOnClickListener(null);
    switchView = null;
    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
