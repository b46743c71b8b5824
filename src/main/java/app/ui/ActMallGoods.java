/*
 * Lists the goods of one category. onCreate reads the category id and title from the intent,
 * attaches an empty MallGoodAdapter, shows the loading indicator and calls loadGoods. loadGoods
 * asks the shop service for goods filtered only by category. When the reply comes, it dismisses
 * the indicator and either shows a toast when no list came back or passes the list to the adapter
 * through showGoods.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.api.ResultSubscriber;
import app.api.RetrofitFactory;
import app.api.ShopApiClient;
import app.base.BaseTitleActivity;
import app.helper.MallGoodAdapter;
import app.model.SaleGoods;
import app.view.KmRecyclerView;

import butterknife.BindView;

import com.chaojiguanjia666.R;

import java.util.List;

public class ActMallGoods extends BaseTitleActivity
{

	@BindView(R.id.mall_goods_list)
	KmRecyclerView vList;


	MallGoodAdapter<SaleGoods> adapter;
	List<SaleGoods> goods;


	String categoryId;


	/**
	 * The category id and name are stored under the good_id and good_name keys, which onCreate
	 * reads back.
	 */
	public static Intent createIntent(String categoryId, String categoryName)
	{
		Intent intent = new Intent();
		intent.setClassName("com.chaojiguanjia666", ActMallGoods.class.getName());
		intent.putExtra("good_id", categoryId);
		intent.putExtra("good_name", categoryName);
		return intent;
	}



	@Override
	protected int getLayoutResId()
	{
		return R.layout.mall_act_goods;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		categoryId = getIntent().getStringExtra("good_id");
		setTitle(getIntent().getStringExtra("good_name"));


		getTitleBar().setRightText("");


		// The adapter is attached before loading starts, so showGoods only has to replace its
		// data.
		vList.setAdapter(adapter = new MallGoodAdapter<SaleGoods>(R.layout.mall_item_good_x));


		getUiHelper().showLoading(null);
		loadGoods();
	}

	void loadGoods()
	{
		// Only the fourth argument, the category id, is supplied; the other search filters are
		// passed as null.
		RetrofitFactory.subscribe(this, ShopApiClient.getService().searchGoods(null, null, null, categoryId), new ResultSubscriber<List<SaleGoods>>() {
			@Override
			public void onModelResult(List<SaleGoods> model, String errorMessage, boolean success)
			{
				getUiHelper().dismissLoading();

				if (model == null)
				{
					showToast(TextUtils.isEmpty(errorMessage) ? "" : errorMessage);
				}
				else
				{
					showGoods(model);
				}
			}
		});
	}

	void showGoods(List<SaleGoods> goods)
	{
		// goods keeps a reference to the same list the adapter displays.
		this.goods = goods;

		adapter.setData(goods);
	}



	@Override
	protected void onDestroy()
	{

		super.onDestroy();
	}
}
