/*
 * Shows the cart fragment full screen inside this activity's content view.
 */
package app.ui;

import android.os.Bundle;

import app.base.BaseActivity;

/**
 * 购物车 on its own screen (opened from the goods detail); the list is MallF3BuyList, the same page
 * as the mall home's cart tab.
 */
public class ActMallBuyList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a first create; after recreation the fragment manager restores the fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new MallF3BuyList())
					.commit();
		}
	}
}
