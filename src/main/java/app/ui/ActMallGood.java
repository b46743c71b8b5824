/*
 * Shows one mall good on two swipeable pages kept in step with a tab bar, plus a badge with the
 * cart's total count. onCreate builds a placeholder good that holds only the title from the
 * intent, so pages created before the network reply get that placeholder. When loadGood's reply
 * arrives, the real good replaces it and is pushed to every fragment already attached. A broadcast
 * receiver registered in onCreate and removed in onDestroy refreshes the badge on cart changes.
 * The buy button adds one unit to the cart and broadcasts the change.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.api.ResultSubscriber;
import app.api.RetrofitFactory;
import app.api.ShopApiClient;
import app.base.BaseActivity;
import app.base.BaseMallGoodFragment;
import app.helper.CartManager;
import app.helper.EmptyTabListener;
import app.model.DetailGoods;

import butterknife.BindView;
import butterknife.OnClick;

import com.chaojiguanjia666.R;

public class ActMallGood extends BaseActivity {


	@BindView(R.id.mall_good_detail_buy_list_count)
	TextView vCount;


	String goodId;
	DetailGoods good;
	/**
	 * onCreate reads the good_id and good_name extras back under these same keys. The class name
	 * is set directly, so building the intent needs no Context.
	 */
	public static Intent createIntent(String goodId, String goodName) {
		Intent intent = new Intent();
		intent.setClassName("com.chaojiguanjia666", ActMallGood.class.getName());
		intent.putExtra("good_id", goodId);
		intent.putExtra("good_name", goodName);
		return intent;
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.mall_act_good_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		goodId = getIntent().getStringExtra("good_id");
		String goodName = getIntent().getStringExtra("good_name");
		good = new DetailGoods().setTitle(goodName);
		
		final TabLayout tabLayout = (TabLayout) findViewById(R.id.mall_good_detail_tabs);
		
		final ViewPager pager = (ViewPager) findViewById(R.id.mall_good_detail_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return 2;
			}

			// The pager calls getItem whenever it needs a new fragment, which can happen before or
			// after loadGood finishes, so each fragment gets whatever good is current at that
			// moment.
			@Override
			public Fragment getItem(int position)
			{
				Fragment f = createFragment(position);


				bindGood(f);

				return f;
			}

			// Positions 0 and 1 are the only ones that getCount's value of 2 allows.
			public Fragment createFragment(int position) {
				BaseMallGoodFragment fragment = null;
				switch (position) {
					case 0: {
						fragment = new MallF9Good();
						break;
					}
					case 1:
						fragment = new MallF9GoodDetail();
						break;
				}
				return fragment;
			}
		});

		// These two listeners keep the pager and the tabs in step both ways: a swipe selects the
		// matching tab, and selecting a tab moves the pager.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				
				tabLayout.getTabAt(position).select();
			}
		});
		
		
		tabLayout.addOnTabSelectedListener(new EmptyTabListener(){
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int position = tab.getPosition();
				pager.setCurrentItem(position);
			}
		});


		buyListReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (intent.getAction()) {
					case "BUY_LIST_CHANGE": {
						refreshBuyCount();
						break;
					}
				}
			}
		};

		// The receiver is registered before the first refreshBuyCount, so every cart change after
		// this point updates the badge.
		registerReceiver(buyListReceiver, new IntentFilter("BUY_LIST_CHANGE"));


		refreshBuyCount();


		// The loading indicator stays visible until loadGood's callback dismisses it, whether or
		// not the request succeeded.
		getUiHelper().showLoading(null);
		loadGood();
	}

	void loadGood() {
		RetrofitFactory.subscribe(this, ShopApiClient.getService().getGoodsDetail(goodId), new ResultSubscriber<DetailGoods>() {
			@Override
			public void onModelResult(DetailGoods model, String errorMessage, boolean success) {
				getUiHelper().dismissLoading();

				if (model == null) {
					showToast(TextUtils.isEmpty(errorMessage) ? "" : errorMessage);
				} else {

					good = model;
					// Fragments the pager created earlier got the placeholder in getItem, so each
					// attached one is updated here. Pages created later pick up the loaded good in
					// getItem.
					for (Fragment page : ActMallGood.this.getSupportFragmentManager().getFragments()) {
						bindGood(page);
					}
				}
			}
		});
	}

	void bindGood(Fragment page) {

		// instanceof is false for null, so null entries and fragments of other types are skipped.
		if (page instanceof BaseMallGoodFragment) {
			((BaseMallGoodFragment) (page)).setGood(good);
		}
	}


	BroadcastReceiver buyListReceiver;

	@Override
	protected void onDestroy() {
		// This null check covers a destroy that happens before onCreate assigned the receiver.
		if (buyListReceiver != null) {
			unregisterReceiver(buyListReceiver);
		}
		super.onDestroy();
	}

	void refreshBuyCount() {

		// For example, a total of 0 hides the badge, 5 shows "5", and 150 shows "99+".
		long count = CartManager.getTotalCount();
		vCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		vCount.setText(count > 99 ? "99+" : String.valueOf(count));
	}

	@OnClick(R.id.mall_good_detail_finish)
	void click_finish() {
		finish();
	}

	@OnClick(R.id.mall_good_detail_contact)
	void click_contact() {

		CartManager.showEmailDialog(getContext());
	}

	@OnClick(R.id.mall_good_detail_buy_list)
	void click_buy_list() {

		startActivity(new Intent(getContext(), ActMallBuyList.class));
	}

	@OnClick(R.id.mall_good_detail_buy)
	void click_buy() {
		// Until the detail loads, good is a placeholder with neither id nor gid.
		if (good.id == null && good.gid == null) return;

		// Adds one unit of the loaded good, then broadcasts the change so registered listeners can
		// refresh their counts.
		CartManager.updateCount(good, 1, true);

		CartManager.sendBuyListChangeBroadcast(this);
	}
}
