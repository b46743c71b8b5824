/*
 * Finds the goods list view by id and stores it in the target's vList. unbind clears that field
 * again and throws if it is called a second time.
 */
package app.ui;

import android.view.View;

import app.view.KmRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActMallGoods_ViewBinding<T extends ActMallGoods> implements Unbinder {
	protected T target;

	public ActMallGoods_ViewBinding(T target, View source) {
		this.target = target;

		target.vList = Utils.findRequiredViewAsType(source, R.id.mall_goods_list, "field 'vList'", KmRecyclerView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.vList = null;

		this.target = null;
	}
}
