/*
 * Builds the home screen, a pull-to-refresh list of six fixed sections filled by five server
 * requests that start together. loadData starts each request through a RequestCallback or a
 * ReminderCallback, and each one raises loadingCount. Each result is stored in a fragment field or
 * in the session. When the last request finishes or fails, finishRefresh rebinds every section,
 * and each section's update() reads those fields. A location update sets the city and rebinds only
 * the first section. Pulling up at the end of the list opens a web page instead of loading more
 * items.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorRes;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.Space;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import app.adapter.BaseMultiAdapter;
import app.adapter.RecyclerViewHolder;
import app.api.ApiConfig;
import app.api.RetrofitFactory;
import app.base.BaseFragment;
import app.base.BaseGpsFragment;
import app.base.UiHelper;
import app.helper.BannerController;
import app.helper.HtmlImageGetter;
import app.helper.PriceGoodAdapter;
import app.model.ApiResponse;
import app.model.GoodsBase;
import app.model.HomeConfig;
import app.model.PlaceholderModel;
import app.model.Popup;
import app.model.PriceText;
import app.model.Reminder;
import app.model.UserInfo;
import app.util.GuideOverlay;
import app.util.Session;
import app.util.UserChangeReceiver;
import app.view.KmBanner;
import app.view.KmRefreshHeader2;
import app.view.KmRefreshLayout;
import app.view.RefreshListener;
import app.view.RegionPicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chaojiguanjia666.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.youth.banner.loader.ImageLoader;

import i.a.LocationHelper;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class F1 extends BaseGpsFragment {

    @BindView(R.id.f1_refresh)
    KmRefreshLayout vRefresh;
    @BindView(R.id.f1_refresh_header)
    KmRefreshHeader2 vHeader;
    @BindView(R.id.f1_list)
    RecyclerView vList;

    /**
     * Short city name shown in the first section. It is null until setLocation receives a
     * position.
     */
    String city;
    /**
     * Latest ad configuration, or null before the first response or when a response carries no
     * data. Sections H1, H3, H4, H5 and H6, the refresh header and the scroll guide all read it.
     */
    HomeConfig homeData;
    Reminder reminder;
    List<PriceText> newsList;
    PlaceholderModel ownerUsers;

    /**
     * Number of requests still in flight. request() adds one and onCompleted() takes one away.
     * finishRefresh() runs when the count reaches zero or below.
     */
    int loadingCount;
    HtmlImageGetter textHelper;

    @Override
    public BaseGpsFragment setLocation(LocationHelper.Position location) {
        super.setLocation(location);
        // Only position 0 (H1) shows the city, so only that item is rebound. The null check covers
        // calls that arrive before the views are bound.
        city = LocationHelper.shortCityName(location.getCity());
        RecyclerView.Adapter adapter = vList == null ? null : vList.getAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (textHelper != null) {
            // Drops the Context held by the HTML helper. ReminderMapper sets a Context again
            // before its next parse.
            textHelper.setContext(null);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.f1;
    }

    @Override
    public void onLazyLoad() {
        vList.setAdapter(new SectionAdapter());
        vList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean triggered;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // triggered makes the guide show at most once for each listener, and only after
                // the ad data has arrived.
                if (triggered || homeData == null)
                    return;

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                int count = adapter == null ? 0 : adapter.getItemCount();
                if (count > 0) {
                    // Casts to LinearLayoutManager. With six sections, the guide appears when
                    // position 5, the last section, becomes visible.
                    if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == count - 1) {
                        triggered = true;
                        GuideOverlay.show(F1.this.getActivity(), R.layout.guide_to_plaza, 4000L);
                    }
                }
            }
        });
        vList.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                int pos = vList.getChildAdapterPosition(child);
                // Only the first section asks for insets again when it is attached, so that row
                // gets insets each time it is recreated.
                if (pos == 0) {
                    child.requestApplyInsets();
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
        vList.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Passes the same insets to every attached child, so no single child can consume
                // them for the rest.
                for (int i = 0; i < vList.getChildCount(); i++) {
                    vList.getChildAt(i).dispatchApplyWindowInsets(insets);
                }
                return insets;
            }
        });
        vRefresh.setEnableLoadMore(true);
        vRefresh.setEnableAutoLoadMore(false);
        vRefresh.setOnRefreshLoadMoreListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadData();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more ends the footer at once and opens a web page instead. The page depends
                // on whether the user is at full level.
                refreshLayout.finishLoadMore();
                String url = Session.getUser().isFullLevel() ? "user/teamParticulars" : "tool/creditLife";
                F1.this.startActivity((ActWeb.newIntent(ApiConfig.resolveUrl(url))));
            }


            @Override
            public boolean isRefreshOnly() {
                return false;
            }
        });
        getUiHelper().showLoading(null);
        loadData();
    }

    void loadData() {
        // A new batch starts only when no earlier request is still pending. A pull during loading
        // adds no requests, and the pending batch's finishRefresh ends that pull's animation.
        if (loadingCount <= 0) {

            new RequestCallback<UserInfo>(ApiConfig.getApiService().getProfile()) {

                {
                    // The initializer block starts the request as soon as the anonymous callback
                    // is built.
                    request();
                }

                @Override
                public void onResult(UserInfo data, String message, boolean success) {
                    if (data != null) {
                        {
                            Session.setUser(data);
                            ApiConfig.fallbackHost = ApiConfig.appendTokenParam(
                                    data.wmpDomain, Session.getToken());
                        }
                    }
                    // Listeners are notified even when no profile came back.
                    UserChangeReceiver.notifyUserChanged(F1.this.getContext());
                }
            };

            // ReminderCallback starts its own request in its constructor, so it joins the count
            // like the others.
            new ReminderCallback(this, ApiConfig.getApiService().getMarquee(Reminder.Type.DEFAULT));

            new RequestCallback<List<PriceText>>(ApiConfig.getApiService().getIncomeTips()) {
                {
                    request();
                }

                @Override
                public void onResult(List<PriceText> data, String message, boolean success) {
                    newsList = data;
                }
            };

            new RequestCallback<HomeConfig>(ApiConfig.getApiService().getAdConfig()) {
                {
                    request();
                }

                @Override
                public void onResult(HomeConfig data, String message, boolean success) {
                    homeData = data;
                    // The refresh header is updated as soon as ad data arrives, not at the end of
                    // the batch.
                    updateHeaderItems();
                }
            };

            new RequestCallback<PlaceholderModel>(ApiConfig.getApiService().getOwnerUsers()) {
                {
                    request();
                }

                @Override
                public void onResult(PlaceholderModel data, String message, boolean success) {
                    ownerUsers = data;
                }
            };
        }
    }

    /**
     * Builds one image item for each entry of yunShanFuList. With no entries, headerItems stays
     * null, which clears the header. setItems runs only when List.equals finds a difference, so an
     * unchanged config leaves the header alone.
     */
    void updateHeaderItems() {
        List<KmRefreshHeader2.Item> headerItems = null;
        List<Popup> items = homeData == null ? null : homeData.yunShanFuList;

        if (items != null && items.size() > 0) {
            headerItems = new ArrayList<>();
            for (Popup item : items) {
                headerItems.add(new KmRefreshHeader2.ImageItem(item.getImage(), item.getLink()));
            }
        }

        if (!Objects.equals(headerItems, vHeader.getItems()))
            vHeader.setItems(headerItems);
    }

    /**
     * Runs once per batch, on success and on failure alike, because onError(Throwable) also counts down.
     */
    void finishRefresh() {
        getUiHelper().dismissLoading();
        vRefresh.finishRefresh();
        // Every section is rebound because each one reads fields set by different requests.
        if (vList.getAdapter() != null) {
            vList.getAdapter().notifyDataSetChanged();
        }
    }

    class SectionAdapter extends BaseMultiAdapter {

        public SectionAdapter() {
            // getItemViewType(int) returns the position as the view type, so this list order is the screen
            // order: H1 comes first and H5 sits at index 4. Each position keeps its own type, so
            // one section never reuses another's holder.
            super(0, Arrays.asList(H1.class, H2.class, H3.class, H4.class, H5.class, H6.class));
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both creation paths go through createItemHolder, so the view type, which equals the
            // position, selects the section class.
            return createItemHolder(parent, viewType);
        }

        @Override
        protected void bindItem(RecyclerViewHolder holder, Object item, int pos) {
            updateSection(holder, (Class<? extends H>) item, pos);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public RecyclerViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // viewType equals the position, so getItem(viewType) is the section class at that
            // index.
            return newViewHolder((Class<? extends RecyclerViewHolder>) getItem(viewType));
        }

        protected void updateSection(RecyclerViewHolder holder, Class<? extends H> itemData, int pos) {
            // The Space placeholder from newViewHolder is not an H, so it is skipped.
            if (holder instanceof H) {
                ((H) holder).update();
            }
        }

        // Sections are inner classes, so they are built with the fragment as the constructor argument;
        // an empty placeholder is used when that fails.
        <T extends RecyclerViewHolder> T newViewHolder(Class<T> itemClass) {
            try {
                return itemClass.getConstructor(F1.class).newInstance(F1.this);
            } catch (Throwable e) {
                return (T) new RecyclerViewHolder(new Space(F1.this.getContext()));
            }
        }

    }

    /**
     * Base section holder. It inflates its layout into vList. When a subclass sets mAdapter,
     * update() fills that adapter from getNewData(), or from getDftData(dftData) when that is null
     * or empty.
     */
    @Keep
    class H<T> extends RecyclerViewHolder {

        BaseMultiAdapter<T> mAdapter;
        List<T> dftData;

        public H(int layoutId) {
            super(BaseFragment.inflate(vList, layoutId));
        }

        void update() {
            if (mAdapter != null) {
                mAdapter.setData(getData());
            }
        }

        List<T> getData() {
            List<T> ret = getNewData();
            // An empty server list counts as missing. For example, an empty topButList makes the
            // section show dftData instead.
            if (ret == null || ret.isEmpty())
                ret = getDftData(dftData);
            return ret;
        }

        List<T> getNewData() {
            return null;
        }

        List<T> getDftData(List<T> dft) {
            return dft;
        }
    }

    @Keep
    class H1 extends H {


        public H1() {
            super(R.layout.item_f1_h1);
            // Binds the menu, search and city click handlers before the nested list is set up.
            ButterKnife.bind(this, itemView);

            this.<RecyclerView>getView(R.id.f1_h1_fucs).setAdapter(mAdapter = new PriceGoodAdapter<GoodsBase>(R.layout.item_f1_sv_top) {
                @Override
                protected void bindItem(RecyclerViewHolder holder, GoodsBase item) {
                    super.bindItem(holder, item);
                    // The first four buttons (positions 0 to 3) use the inverse text colour, and
                    // the rest use the primary colour.
                    @ColorRes int txtColor = holder.getAdapterPosition() < 4 ?
                            R.color.textColorInverse : R.color.textColorPrimary;
                    holder.setTextColor(R.id.item_good_name, F1.this.getResources().getColor(txtColor));
                }
            });
        }

        @Override
        void update() {
            super.update();
            // A city picked through click_city is written only to the label, so the next update()
            // replaces it with the GPS city whenever one is known.
            if (city != null) {
                setText(R.id.f1_h1_city, city);
            }
        }

        @Override
        List getNewData() {
            return homeData == null ? null : homeData.topButList;
        }

        @OnClick(R.id.f1_h1_menu)
        void click_menu() {
            FragmentActivity activity = F1.this.getActivity();
            // The menu opens only when the host is ActHome. Elsewhere the tap does nothing.
            if (activity instanceof ActHome) {
                ((ActHome) activity).openMenu();
            }
        }

        @OnClick(R.id.f1_h1_search)
        void click_search() {
            F1.this.startActivity(ActWeb.newIntent(ApiConfig.resolveUrl("")));
        }

        @OnClick(R.id.f1_h1_city)
        void click_city(final TextView cityView) {
            getUiHelper().startForResult(new UiHelper.ResultCallback() {
                @Override
                public Intent getIntent() {
                    return ActCityPicker.newIntent(RegionPicker.PickerType.CITY);
                }

                @Override
                protected void onResult(boolean canceled, Intent data) {
                    ActCityPicker.CityResult result = ActCityPicker.getResult(data);
                    if (result != null) {
                        // Falls back to the short region name when the short city name is null.
                        // The canceled flag is not read; only a null result skips the update.
                        String city = LocationHelper.shortCityName(result.cityName);
                        if (city == null) {
                            city = LocationHelper.shortRegionName(result.regionName);
                        }
                        cityView.setText(city);
                    }
                }
            });
        }
    }

    /**
     * News ticker section. update() fills mData from newsList, or from the reminder's content when
     * there are no news items, then posts run(). run() shows the next item and reschedules itself.
     * A tap opens the shown item's link, or the message page for an item that is not a PriceText,
     * and shows the text as a toast when the link is empty.
     */
    @Keep
    class H2 extends H implements View.OnClickListener, Runnable {

        ImageView vIcon = getView(R.id.f1_h2_news_icon);
        TextSwitcher vNews = getView(R.id.f1_h2_news_content);

        int mIndex;
        List<Object> mData;

        public H2() {
            super(R.layout.item_f1_h2);
            vNews.setOnClickListener(this);
            vIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    F1.this.startActivity(ActWeb.newIntent(ApiConfig.resolveUrl("message/total")));
                }
            });
        }

        @Override
        public void onClick(View v) {
            Object data = null;
            // mIndex is -1 until the first run(), so this bounds check makes a tap in that gap
            // open the message page.
            if (mData != null && mIndex >= 0 && mIndex < mData.size()) {
                data = mData.get(mIndex);
            }
            String url = null;
            if (data instanceof PriceText) {
                PriceText priceText = (PriceText) data;
                url = priceText.link;
                // data is reused to hold the item's text so the toast below can show it when the
                // link is empty.
                data = priceText.text;
            } else {
                url = ApiConfig.resolveUrl("message/total");
            }
            if (!TextUtils.isEmpty(url)) {
                F1.this.startActivity(ActWeb.newIntent(url));
            } else {
                String msg = data == null ? null : data.toString();
                if (!TextUtils.isEmpty(msg)) {
                    showToast(msg);
                }
            }

        }

        @Override
        public void run() {
            // Removing any pending tick first stops repeated posts from update() from running as
            // several parallel timers.
            vNews.removeCallbacks(this);
            int count = mData.size();
            Object model = null;
            if (count > 0) {
                mIndex++;
                // mIndex starts at -1. With one item, the first run sets it to 0 and does not
                // reschedule, so the item stays on screen. With three items, the index goes 0, 1,
                // 2, 0, and so on, changing every 3000 ms.
                if (mIndex > 0 || count > 1) {
                    vNews.postDelayed(this, 3000L);
                }
                if (mIndex >= count)
                    mIndex = 0;
                model = mData.get(mIndex);
                if (model instanceof PriceText) {
                    model = ((PriceText) model).getSpannedText();
                }
            }

            // With no items, model stays null and the switcher gets null text, which clears it.
            vNews.setText(model instanceof CharSequence ? ((CharSequence) model) :
                    Objects.toString(model, null));

            TextView currentView = (TextView) vNews.getCurrentView();
            // A single item is kept to one line and takes focus. Several items may wrap to two
            // lines.
            boolean singleLine = count == 1;
            currentView.setSingleLine(singleLine);
            if (singleLine) {
                currentView.requestFocus();
            } else {
                currentView.setMaxLines(2);
            }
        }

        @Override
        void update() {
            if (mData == null) {
                mData = new ArrayList<>();
            } else {
                mData.clear();
            }
            if (newsList != null) {
                mData.addAll(newsList);
            }
            if (reminder != null) {
                if (mData.isEmpty()) {
                    // The reminder text is only a fallback for an empty news list, but its icon is
                    // applied whenever a reminder exists.
                    mData.add(reminder.getContent());
                }

                getUiHelper().loadImage(vIcon, reminder.img, R.mipmap.f1_news_icon);
            }
            // Reset to -1 so that the posted run() starts at index 0.
            mIndex = -1;
            vNews.post(this);
        }
    }

    @Keep
    class H3 extends H {

        KmBanner vBanner;

        public H3() {
            super(R.layout.item_f1_h3);
            vBanner = getView(R.id.f1_h3_banner);
            new BannerController(vBanner);
            vBanner.setImageLoader(new ImageLoader() {

                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    vBanner.displayImage(context, path, imageView);
                }

                @Override
                public ImageView createImageView(Context context) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                            vBanner.getLayoutParams();
                    ImageView view = vBanner.createImageView(context);
                    // Pads each image on the left by the banner's top margin and on the right by
                    // its bottom margin.
                    view.setPadding(lp.topMargin, 0, lp.bottomMargin, 0);
                    return view;
                }
            });
        }

        @Override
        void update() {
            vBanner.setImages(homeData == null ? null : homeData.bannerList);
        }
    }

    /**
     * Reuses H3's layout and banner setup and shows centreBannerList instead of bannerList.
     */
    @Keep
    class H5 extends H3 {

        public H5() {
            super();
        }

        @Override
        void update() {
            vBanner.setImages(homeData == null ? null : homeData.centreBannerList);
        }

    }

    @Keep
    class H4 extends H {
        public H4() {
            super(R.layout.item_f1_h4);
            setAdapter(R.id.f1_h4_list, mAdapter = new PriceGoodAdapter(R.layout.item_f1_sv_best));
        }

        @Override
        List getNewData() {
            return homeData == null ? null : homeData.recommendList;
        }

    }

    @Keep
    class H6 extends H {

        public H6() {
            super(R.layout.item_f1_h5);
            setAdapter(R.id.f1_h5_list, mAdapter = new PriceGoodAdapter(R.layout.item_f1_sv_bottom));
        }

        @Override
        List getNewData() {
            return homeData == null ? null : homeData.bottomIconList;
        }
    }

    /**
     * Wraps one API Observable for the batch in loadData. request() counts it in and subscribes.
     * onNext splits the ApiResponse into data, message and success for onResult. Completion or an
     * error counts it out and calls finishRefresh once the count reaches zero.
     */
    class RequestCallback<Data> extends Subscriber<ApiResponse<Data>> {

        Observable<ApiResponse<Data>> observable;

        public RequestCallback(Observable<ApiResponse<Data>> observable) {
            this.observable = observable;
        }

        public void request() {
            // The count rises before subscribing, so a response that arrives synchronously still
            // finds it positive.
            loadingCount++;
            RetrofitFactory.subscribe(F1.this, observable, this);
        }

        @Override
        public void onCompleted() {
            loadingCount--;
            if (loadingCount <= 0) {
                finishRefresh();
            }
        }

        @Override
        public void onError(Throwable e) {
            onCompleted();
        }

        @Override
        public void onNext(ApiResponse<Data> response) {
            Data data = null;
            String message = null;
            boolean success = false;
            // A null response still reaches onResult, with null data and success false, so a field
            // such as homeData is reset to null.
            if (response != null) {
                data = response.data;
                message = response.msg;
                success = response.isSuccess();
            }
            onResult(data, message, success);
        }

        public void onResult(Data data, String message, boolean success) {
        }
    }
}
