/*
 * Wires an FmHomeMenu target to its layout. Each field gets its view from the root, and each
 * clickable view gets a debouncing listener that forwards to the matching click method. Views that
 * have a click but no field are kept in private fields so that unbind can detach their listeners.
 * Construction throws if a required view is missing or has the wrong type. unbind nulls the
 * target's view fields, removes every listener it set and then drops the target, so a second call
 * throws.
 */
package app.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class FmHomeMenu_ViewBinding<T extends FmHomeMenu> implements Unbinder {
  /**
   * Becomes null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  private View avatarListenerView;
  private View nameListenerView;
  private View msgView;
  private View authView;
  private View bindView;
  private View serviceView;
  private View aboutView;
  private View soundView;
  private View manageView;
  private View clearView;
  private View logoutView;

  public FmHomeMenu_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The avatar and the name are both fields and click sources, so each is looked up once, cast
    // to its field type, and remembered for listener removal.
    view = Utils.findRequiredView(source, R.id.home_user_avatar, "field 'vAvatar' and method 'click_head'");
    target.vAvatar = Utils.castView(view, R.id.home_user_avatar, "field 'vAvatar'", ImageView.class);
    avatarListenerView = view;
    // target is final so the anonymous listener can call its click method. The debouncing base
    // drops a click that arrives right after another, so a double tap does not open two screens.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_head();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_user_name, "field 'vName' and method 'click_name'");
    target.vName = Utils.castView(view, R.id.home_user_name, "field 'vName'", TextView.class);
    nameListenerView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_name();
      }
    });
    // These three views are display-only, so they are fetched with a type check and no listener.
    target.vLevel = Utils.findRequiredViewAsType(source, R.id.home_user_level, "field 'vLevel'", ImageView.class);
    target.vLevelName = Utils.findRequiredViewAsType(source, R.id.home_user_level_name, "field 'vLevelName'", TextView.class);
    // vSound is the switch itself (home_sound_swith). Its clicks come from the separate home_sound
    // view, which is bound further down to click_sound.
    target.vSound = Utils.findRequiredViewAsType(source, R.id.home_sound_swith, "field 'vSound'", CompoundButton.class);
    // Click-only views are looked up without a cast because only setOnClickListener is called on
    // them.
    view = Utils.findRequiredView(source, R.id.home_system_msg, "method 'click_msg'");
    msgView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_msg();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_name_auth, "method 'click_auth'");
    authView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_auth();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_phone_bind, "method 'click_bind'");
    bindView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_bind();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_customer_service, "method 'click_service'");
    serviceView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_service();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_about_us, "method 'click_about'");
    aboutView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_about();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_sound, "method 'click_sound'");
    soundView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_sound();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_account_manage, "method 'click_manage'");
    manageView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_manage();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_clear_cache, "method 'click_clear'");
    clearView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_clear();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_logout, "method 'click_logout'");
    logoutView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_logout();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, after which target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the fragment's references to views of the unbound layout.
    target.vAvatar = null;
    target.vName = null;
    target.vLevel = null;
    target.vLevelName = null;
    target.vSound = null;

    // Each listener holds the target, so it is removed from its view before the view reference is
    // dropped.
    avatarListenerView.setOnClickListener(null);
    avatarListenerView = null;
    nameListenerView.setOnClickListener(null);
    nameListenerView = null;
    msgView.setOnClickListener(null);
    msgView = null;
    authView.setOnClickListener(null);
    authView = null;
    bindView.setOnClickListener(null);
    bindView = null;
    serviceView.setOnClickListener(null);
    serviceView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    soundView.setOnClickListener(null);
    soundView = null;
    manageView.setOnClickListener(null);
    manageView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;

    // Cleared last so that a later call fails the check above.
    this.target = null;
  }
}
