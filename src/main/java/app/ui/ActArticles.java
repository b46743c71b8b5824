/*
 * Shows article categories as tabs over a pager. onCreate sets up an adapter that reads the
 * categories field, shows a loading indicator and requests the categories. The response stores the
 * list and refreshes the adapter, and the tabs and pages then appear. The adapter records each
 * fragment by position as it creates it, so the page listener can look up the selected one.
 */
package app.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;

import app.api.ApiConfig;
import app.api.ResultSubscriber;
import app.api.RetrofitFactory;
import app.base.BaseTitleActivity;
import app.model.IdName;

import butterknife.BindView;

import com.chaojiguanjia666.R;

import java.util.List;

/**
 * 新闻资讯。
 */
public class ActArticles extends BaseTitleActivity {

    @BindView(R.id.articles_tabs)
    TabLayout vTabs;
    @BindView(R.id.articles_pager)
    ViewPager vPager;
    /**
     * Null until the request returns, and the adapter reports zero pages in the meantime.
     */
    List<IdName> categories;
    /**
     * Set only when a page is selected, so it can stay null.
     */
    FmArticles currentFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.act_articles;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("新闻资讯");

        final SparseArray<FmArticles> fragments = new SparseArray<>();
        vPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return categories == null ? 0 : categories.size();
            }

            @Override
            public Fragment getItem(int position) {
                final FmArticles fragment = new FmArticles();
                final IdName category = categories.get(position);
                fragment.setTitle(category.name);
                fragment.setCategoryId(category.id);
                // Only fragments built here are recorded. Fragments the FragmentManager restores
                // after recreation never pass through getItem.
                fragments.put(position, fragment);
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categories.get(position).name;
            }
        });
        vPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentFragment = fragments.get(position);
            }
        });
        vTabs.setupWithViewPager(vPager);

        getUiHelper().showLoading(null);
        loadCategories();
    }

    void loadCategories() {
        RetrofitFactory.subscribe(this, ApiConfig.getApiService().getArticles(), new ResultSubscriber<List<IdName>>() {
            @Override
            public void onModelResult(List<IdName> data, String message, boolean success) {
                getUiHelper().dismissLoading();
                // A null or empty list shows the server message, or a default when there is none.
                if (data == null || data.isEmpty()) {
                    showToast(TextUtils.isEmpty(message) ? "暂无分类" : message);
                }
                categories = data;
                // Refreshes even for a null or empty list, which leaves the tabs empty.
                if (vPager.getAdapter() != null) vPager.getAdapter().notifyDataSetChanged();
            }
        });
    }
}
