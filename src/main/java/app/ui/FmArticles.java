/*
 * Shows a paged list of articles for one category and opens an article's detail page in a web
 * activity when it is tapped. onLazyLoad connects pull-to-refresh and load-more to loadPage,
 * installs the list adapter and fetches page 0. loadPage's callback ends both animations, records
 * the page the server reported, and either replaces or extends the adapter's data. categoryId
 * stays 0 unless setCategoryId runs before a page is loaded.
 */
package app.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import app.adapter.BaseMultiAdapter;
import app.adapter.BaseRecyclerAdapter;
import app.adapter.RecyclerViewHolder;
import app.api.ApiConfig;
import app.api.ResultSubscriber;
import app.api.RetrofitFactory;
import app.base.BaseGpsFragment;
import app.model.NewsItem;
import app.view.KmRecyclerView;
import app.view.KmRefreshLayout;
import app.view.RefreshListener;

import butterknife.BindView;

import com.chaojiguanjia666.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

public class FmArticles extends BaseGpsFragment {
    @BindView(R.id.articles_refresh)
    KmRefreshLayout vRefresh;
    @BindView(R.id.articles_list)
    KmRecyclerView vList;

    int categoryId;
    /**
     * Holds the page the server last reported. Load-more asks for currentPage + 1.
     */
    public int currentPage;

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fg_articles;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onLazyLoad() {
        vRefresh.setEnableLoadMore(true);
        // Load-more runs only when the user pulls, not automatically when the list reaches its
        // end.
        vRefresh.setEnableAutoLoadMore(false);
        vRefresh.setOnRefreshLoadMoreListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadPage(0);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Builds on the page the server last reported. If the last response carried no
                // page data, the same next page is requested again.
                loadPage(currentPage + 1);
            }

            @Override
            public boolean isRefreshOnly() {
                return false;
            }
        });
        vList.setAdapter(new BaseRecyclerAdapter<NewsItem>(R.layout.item_articles) {
            @Override
            protected void bindItem(RecyclerViewHolder holder, NewsItem item) {
                RecyclerView vImages = holder.getView(R.id.item_articles_images);
                // Each row holds its own nested image list. The image adapter is created once per
                // row view and reused when the row is rebound, so later binds only call setData.
                BaseMultiAdapter<String> adapter = (BaseMultiAdapter<String>) vImages.getAdapter();
                if (adapter == null) {
                    adapter = new BaseMultiAdapter<String>(R.layout.item_image) {

                        @Override
                        public int getItemCount() {
                            int count = super.getItemCount();
                            // Caps the thumbnails at three, so with five image URLs only the first
                            // three are shown.
                            return count > 3 ? 3 : count;
                        }

                        @Override
                        protected void bindItem(RecyclerViewHolder holder, String data) {
                            holder.setImage(R.id.item_image, data, R.drawable.dft_item);
                        }
                    };
                    vImages.setAdapter(adapter);
                }
                adapter.setData(item.images);

                holder.setText(R.id.item_articles_title, item.title);
                holder.setText(R.id.item_articles_date, item.time);
            }

            @Override
            public void onClick(View view, int position) {
                NewsItem item = getItem(position);
                String id = item == null ? null : item.id;
                FmArticles.this.startActivity(app.ui.ActWeb.newIntent(ApiConfig.resolveUrl("newDetail?id=" + id)));
            }
        });
        getUiHelper().showLoading(null);
        loadPage(0);
    }

    void loadPage(int page) {
        // Page 0 is the refresh and replaces the list. Every later page appends.
        final boolean append = page > 0;
        RetrofitFactory.subscribe(this, ApiConfig.getApiService().getArticleList(categoryId, page), new ResultSubscriber<NewsItem.NewsItemPage>() {
            @Override
            public void onModelResult(NewsItem.NewsItemPage data, String message, boolean success) {
                getUiHelper().dismissLoading();
                vRefresh.finishRefresh();
                // Both animations are ended because the same callback serves refresh and
                // load-more.
                vRefresh.finishLoadMore();
                List<NewsItem> newData = data == null ? null : data.data;
                if (data != null) {
                    currentPage = data.currentPage;
                }
                BaseMultiAdapter<NewsItem> adapter = (BaseMultiAdapter<NewsItem>)
                        vList.getAdapter();

                if (newData != null && !newData.isEmpty()) {
                    if (append) {
                        List<NewsItem> oldData = adapter.getData();
                        // Puts the existing rows in front of the new page. For example, 20 old
                        // rows and 10 new ones give 30 rows to setData. This changes the list
                        // taken from the response.
                        newData.addAll(0, oldData);
                    }
                } else {
                    showToast(TextUtils.isEmpty(message) ? "暂无数据" : message);
                    // An empty later page keeps the current rows. An empty refresh falls through
                    // and sets empty or null data, which clears the list.
                    if (append)
                        return;
                }
                adapter.setData(newData);
            }
        });
    }


}
