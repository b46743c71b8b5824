/*
 * Connects an ActWeb screen to its layout. The constructor looks up a progress bar, a title and a
 * URL field by id and stores them in the target's fields. It then attaches click listeners to four
 * buttons that call the target's finish, back, forward and reload handlers. The button views are
 * kept so that unbind can detach their listeners and drop every reference, and unbind may only run
 * once.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActWeb_ViewBinding<T extends ActWeb> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the listener; the other three View fields below serve the same
   * purpose.
   */
  private View viewFinish;

  private View viewGoBack;

  private View viewGoForward;

  private View viewReload;

  public ActWeb_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type, and puts the
    // quoted description in the error.
    target.vProgress = Utils.findRequiredViewAsType(source, R.id.web_progress, "field 'vProgress'", ProgressBar.class);
    target.vTitle = Utils.findRequiredViewAsType(source, R.id.web_title, "field 'vTitle'", TextView.class);
    target.vUrl = Utils.findRequiredViewAsType(source, R.id.web_url, "field 'vUrl'", EditText.class);
    view = Utils.findRequiredView(source, R.id.web_finish, "method 'click_finish'");
    viewFinish = view;
    // The debouncing listener suppresses repeated taps in quick succession, so each handler runs
    // once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_finish();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_go_back, "method 'click_go_back'");
    viewGoBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_go_back();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_go_forward, "method 'click_go_forword'");
    viewGoForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_go_forword();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_reload, "method 'click_reload'");
    viewReload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_reload();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of with a null
    // dereference below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vProgress = null;
    target.vTitle = null;
    target.vUrl = null;

    viewFinish.setOnClickListener(null);
    viewFinish = null;
    viewGoBack.setOnClickListener(null);
    viewGoBack = null;
    viewGoForward.setOnClickListener(null);
    viewGoForward = null;
    viewReload.setOnClickListener(null);
    viewReload = null;

    // Clearing target last is what marks the bindings as released for the check above.
    this.target = null;
  }
}
