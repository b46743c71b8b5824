/*
 * Wires an ActMallGood's layout. The constructor stores the cart-count text view on the target and
 * attaches debounced click listeners to four views, which call click_finish, click_contact,
 * click_buy_list and click_buy. Those views are held in fields so that unbind can remove the
 * listeners, clear the target's field and drop the target. A second unbind call throws.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActMallGood_ViewBinding<T extends ActMallGood> implements Unbinder {
	protected T target;

	private View finishView;
	private View contactView;
	private View buyListView;
	private View buyView;

	public ActMallGood_ViewBinding(final T target, View source) {
		this.target = target;

		// This throws if the layout has no such view or it is not a TextView, so ActMallGood's
		// vCount is non-null once construction finishes.
		target.vCount = Utils.findRequiredViewAsType(source, R.id.mall_good_detail_buy_list_count, "field 'vCount'", TextView.class);
		View view;
		view = Utils.findRequiredView(source, R.id.mall_good_detail_finish, "method 'click_finish'");
		finishView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.click_finish();
			}
		});
		view = Utils.findRequiredView(source, R.id.mall_good_detail_contact, "method 'click_contact'");
		contactView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.click_contact();
			}
		});
		view = Utils.findRequiredView(source, R.id.mall_good_detail_buy_list, "method 'click_buy_list'");
		buyListView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.click_buy_list();
			}
		});
		// Because of debouncing, a quick double tap on buy reaches click_buy once and adds one
		// unit, not two.
		view = Utils.findRequiredView(source, R.id.mall_good_detail_buy, "method 'click_buy'");
		buyView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.click_buy();
			}
		});
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A null target means unbind has already run and the view fields were nulled then, so
		// continuing would fail on them.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.vCount = null;

		finishView.setOnClickListener(null);
		finishView = null;
		contactView.setOnClickListener(null);
		contactView = null;
		buyListView.setOnClickListener(null);
		buyListView = null;
		buyView.setOnClickListener(null);
		buyView = null;

		this.target = null;
	}
}
