/*
 * Shows mall goods by category. Categories are loaded once and each becomes a tab, and selecting a
 * tab fills the list with that category's flattened entries. The tab listener is attached before
 * any tab exists, so when showCategories adds the first tab, which TabLayout selects
 * automatically, that tab fills the list.
 */
package app.ui;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import app.api.ResultSubscriber;
import app.api.RetrofitFactory;
import app.api.ShopApiClient;
import app.base.BaseMallFragment;
import app.helper.EmptyTabListener;
import app.helper.MallGoodAdapter;
import app.model.GoodsCategory;

import butterknife.BindView;

import com.chaojiguanjia666.R;

public class MallF2Category extends BaseMallFragment {
  @BindView(R.id.mall_category_tabs) TabLayout vTabs;
  @BindView(R.id.mall_category_list) RecyclerView vList;


  @Override
  public int getLayoutId() {
    return R.layout.mall_f2_category;
  }

  @Override
  public void onInit() {
    super.onInit();

    vTabs.addOnTabSelectedListener(new EmptyTabListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Failures such as a null category list or an out-of-range position are swallowed, and the
        // list keeps its current contents.
        try {
          GoodsCategory category = categories.get(tab.getPosition());
          adapter.setData(category.flatten());
        } catch (Throwable er) { }
      }
    });
    vList.setAdapter(adapter = new MallGoodAdapter<>(R.layout.mall_item_category));

    getUiHelper().showLoading(null);
    loadCategories();
  }


  void showCategories(GoodsCategory.CategoryList categories) {
    // categories is stored before any tab is added because adding the first tab selects it, and
    // the listener reads this field.
    this.categories = categories;
    vTabs.removeAllTabs();

    if (categories != null) {
      for (GoodsCategory category : categories) {
        vTabs.addTab(vTabs.newTab().setText(category.getTitle()));
      }
    }
  }

  void loadCategories() {
    RetrofitFactory.subscribe(this,
        ShopApiClient.getService().getCategories(),
        new ResultSubscriber<GoodsCategory.CategoryList>() {
          @Override
          public void onModelResult(GoodsCategory.CategoryList result, String message, boolean success) {
            // The result is shown whether or not the call succeeded; a null result just leaves no
            // tabs.
            getUiHelper().dismissLoading();
            showCategories(result);
          }
        });
  }


  MallGoodAdapter<GoodsCategory> adapter;

  GoodsCategory.CategoryList categories;
}
