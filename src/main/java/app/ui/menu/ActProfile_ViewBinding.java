/*
 * Binds the profile screen's views and click handlers onto an ActProfile instance, then releases
 * them. The constructor finds each required view in the source hierarchy and assigns typed ones to
 * the target's fields. It also attaches debouncing click listeners that forward to the target's
 * click methods, and keeps every clickable view in a private field so unbind can detach its
 * listener later. unbind clears both the target's fields and this object's references, and a
 * second call throws.
 */
package app.ui.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.view.KmRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActProfile_ViewBinding<T extends ActProfile> implements Unbinder {
  /**
   * Held until unbind runs; null marks the binding as already released.
   */
  protected T target;

  /**
   * These private fields hold only the views given listeners, so unbind can remove them.
   */
  private View viewAvatar;

  private View viewSendCode;

  private View viewQrcode;

  private View viewAvatarItem;

  private View viewQrcodeItem;

  private View viewLocationItem;

  private View viewWorkItem;

  public ActProfile_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.vRefresh = Utils.findRequiredViewAsType(source, R.id.profile_refresh, "field 'vRefresh'", KmRefreshLayout.class);
    // The avatar both fills a field and gets a listener, so it is found once as a plain View, then
    // cast, then kept in viewAvatar.
    view = Utils.findRequiredView(source, R.id.profile_avatar, "field 'vAvatar' and method 'click_image'");
    target.vAvatar = Utils.castView(view, R.id.profile_avatar, "field 'vAvatar'", ImageView.class);
    viewAvatar = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on because the avatar and the qrcode both route to
        // click_image, which needs it to tell them apart.
        target.click_image(v);
      }
    });
    target.vName = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'vName'", TextView.class);
    target.vParent = Utils.findRequiredViewAsType(source, R.id.profile_parent, "field 'vParent'", TextView.class);
    target.vPhone = Utils.findRequiredViewAsType(source, R.id.profile_phone, "field 'vPhone'", TextView.class);
    target.vCode = Utils.findRequiredViewAsType(source, R.id.profile_auth_code, "field 'vCode'", TextView.class);
    target.vAddr = Utils.findRequiredViewAsType(source, R.id.profile_location, "field 'vAddr'", TextView.class);
    target.vWork = Utils.findRequiredViewAsType(source, R.id.profile_work, "field 'vWork'", TextView.class);
    target.vWeixin = Utils.findRequiredViewAsType(source, R.id.profile_weixin, "field 'vWeixin'", TextView.class);
    view = Utils.findRequiredView(source, R.id.profile_qrcode, "field 'vQrcode' and method 'click_image'");
    target.vQrcode = Utils.castView(view, R.id.profile_qrcode, "field 'vQrcode'", ImageView.class);
    viewQrcode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_image(v);
      }
    });
    target.vHasCard = Utils.findRequiredViewAsType(source, R.id.profile_has_card, "field 'vHasCard'", RadioGroup.class);
    target.vHasCar = Utils.findRequiredViewAsType(source, R.id.profile_has_car, "field 'vHasCar'", RadioGroup.class);
    // The send-code view is only a click target, so no field on target is assigned.
    view = Utils.findRequiredView(source, R.id.profile_send_code, "method 'click_send'");
    viewSendCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_send();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_avatar_item, "method 'click_pick'");
    viewAvatarItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Both the avatar item and the qrcode item call click_pick, so the view identifies which
        // one was tapped.
        target.click_pick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_qrcode_item, "method 'click_pick'");
    viewQrcodeItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_pick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_location_item, "method 'click_city'");
    viewLocationItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_city();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_work_item, "method 'click_work'");
    viewWorkItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_work();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeat call stops here, since target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vRefresh = null;
    target.vAvatar = null;
    target.vName = null;
    target.vParent = null;
    target.vPhone = null;
    target.vCode = null;
    target.vAddr = null;
    target.vWork = null;
    target.vWeixin = null;
    target.vQrcode = null;
    target.vHasCard = null;
    target.vHasCar = null;

    // Removing listeners drops the anonymous classes' references to target.
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewQrcode.setOnClickListener(null);
    viewQrcode = null;
    viewSendCode.setOnClickListener(null);
    viewSendCode = null;
    viewAvatarItem.setOnClickListener(null);
    viewAvatarItem = null;
    viewQrcodeItem.setOnClickListener(null);
    viewQrcodeItem = null;
    viewLocationItem.setOnClickListener(null);
    viewLocationItem = null;
    viewWorkItem.setOnClickListener(null);
    viewWorkItem = null;

    // Cleared last so the null check above catches any later call.
    this.target = null;
  }
}
