/*
 * Stores the banner and the four text views of the product main tab into MallF9Good's fields,
 * looking each up by id and checking its type. unbind nulls all five so the fragment holds no
 * views after teardown.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.view.KmBanner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class MallF9Good_ViewBinding<T extends MallF9Good> implements Unbinder {
  protected T target;

  public MallF9Good_ViewBinding(T target, View source) {
    this.target = target;

    target.vBanner = Utils.findRequiredViewAsType(source, R.id.mall_good_detail_banner, "field 'vBanner'", KmBanner.class);
    target.vName = Utils.findRequiredViewAsType(source, R.id.mall_good_detail_name, "field 'vName'", TextView.class);
    target.vPrice = Utils.findRequiredViewAsType(source, R.id.mall_good_detail_price, "field 'vPrice'", TextView.class);
    target.vPrice2 = Utils.findRequiredViewAsType(source, R.id.mall_good_detail_price2, "field 'vPrice2'", TextView.class);
    target.vWeight = Utils.findRequiredViewAsType(source, R.id.mall_good_detail_weight, "field 'vWeight'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared last, so a second unbind throws here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vBanner = null;
    target.vName = null;
    target.vPrice = null;
    target.vPrice2 = null;
    target.vWeight = null;

    this.target = null;
  }
}
