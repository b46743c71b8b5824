/*
 * Binds the single web view into vWeb, throwing if mall_good_detail_web is missing from the source
 * view or isn't a KmWebView; unbind nulls it and throws IllegalStateException on a second call.
 */
package app.ui;

import android.view.View;

import app.view.KmWebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class MallF9GoodDetail_ViewBinding<T extends MallF9GoodDetail> implements Unbinder {
  protected T target;

  public MallF9GoodDetail_ViewBinding(T target, View source) {
    this.target = target;

    target.vWeb = Utils.findRequiredViewAsType(source, R.id.mall_good_detail_web, "field 'vWeb'", KmWebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vWeb = null;

    this.target = null;
  }
}
