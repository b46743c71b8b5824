/*
 * Builds the mall home page: a RecyclerView with four fixed sections (banner, channel goods, hot
 * goods, new goods), each built from a holder class by reflection. loadHomeData fetches HomeData
 * into the shared homeData field and then notifies the adapter. The adapter rebinds every section,
 * so each one reads its own slice of homeData in update(). Pull-to-refresh repeats the same load,
 * and a null result keeps the previous homeData.
 */
package app.ui;

import android.support.annotation.Keep;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.BaseMultiAdapter;
import app.adapter.RecyclerViewHolder;
import app.api.ResultSubscriber;
import app.api.RetrofitFactory;
import app.api.ShopApiClient;
import app.base.BaseFragment;
import app.base.BaseMallFragment;
import app.helper.MallGoodAdapter;
import app.helper.ScalePageTransformer;
import app.model.HomeData;
import app.model.SaleGoods;
import app.view.KmBanner;
import app.view.KmRecyclerView;
import app.view.KmRefreshLayout;
import app.view.PriceView;
import app.view.RefreshListener;

import butterknife.BindView;

import com.chaojiguanjia666.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.youth.banner.listener.OnBannerListener;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class MallF1Home extends BaseMallFragment {
  @BindView(R.id.mall_home_refresh) KmRefreshLayout vRefresh;
  @BindView(R.id.mall_home_list) RecyclerView vList;


  @Override
  public int getLayoutId() {
    return R.layout.mall_f1_home;
  }

  @Override
  public void onInit() {
    super.onInit();

    vList.setAdapter(new SectionAdapter());
    vRefresh.setOnRefreshLoadMoreListener(new RefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        loadHomeData();
      }
    });

    // The loading indicator shown here is dismissed in the result callback, which also ends any
    // pull-to-refresh.
    getUiHelper().showLoading(null);
    loadHomeData();
  }


  /**
   * 加载首页数据
   */
  void loadHomeData() {
    RetrofitFactory.subscribe(this,
        ShopApiClient.getService().getIndex(),
        new ResultSubscriber<HomeData>() {
      @Override
      public void onModelResult(HomeData result, String message, boolean success) {
        getUiHelper().dismissLoading();
        vRefresh.finishRefresh();
        // A null result leaves the earlier homeData in place. The adapter is notified either way,
        // so every section rebinds.
        if (result != null) {
          MallF1Home.this.homeData = result;
        }
        vList.getAdapter().notifyDataSetChanged();
      }
    });
  }


  /**
   * Each item is one section class. getItemViewType(position) returns the position as the view
   * type, so view type 0 builds H1 and 3 builds H4.
   */
  class SectionAdapter extends BaseMultiAdapter<Class<? extends H>> {
    /**
     * List order fixes the order of the sections and, through the view-type rule, which class each
     * position builds.
     */
    public SectionAdapter() {
      super(0, Arrays.asList(
          H1.class,
          H2.class,
          H3.class,
          H4.class));
    }

    @Override
    public int getItemViewType(int position) {
      return position;
    }

    @Override
    protected void bindItem(RecyclerViewHolder holder, Class<? extends H> section) {
      // Only H subclasses are refreshed; the Space placeholder from a failed construction is
      // skipped.
      if (holder instanceof H) {
        ((H)holder).update();
      }
    }

    // Each section holder is created reflectively from its class; a blank holder is used on failure
    @Override
    public RecyclerViewHolder createItemHolder(ViewGroup parent, int viewType) {
      try {
        // Inner classes take the enclosing MallF1Home as their constructor argument, hence
        // getConstructor(MallF1Home.class). getItem(viewType) picks the right class because the
        // view type equals the position. @Keep on the section classes keeps them available to this
        // lookup under code shrinking.
        return getItem(viewType).getConstructor(MallF1Home.class).newInstance(MallF1Home.this);
      } catch (Exception e) {}

      return new RecyclerViewHolder(new Space(MallF1Home.this.getContext()));
    }
  }


  /**
   * Shared by all sections; null until the first non-null load result arrives.
   */
  HomeData homeData;

  /**
   * Base section holder. It inflates its layout against vList, and update() pushes getData() into
   * mAdapter when a subclass has set one.
   */
  @Keep
  class H<T> extends RecyclerViewHolder {
    BaseMultiAdapter<T> mAdapter;
    List<T> dftData;


    public H(int resid) {
      super(BaseFragment.inflate(vList, resid));
    }

    void update() {
      if (mAdapter != null) {
        mAdapter.setData(getData());
      }
    }

    List<T> getData() {
      // A null or empty list from getNewData both fall back to getDftData(dftData).
      List<T> datas = getNewData();
      if (datas == null || datas.isEmpty()) {
        datas = getDftData(dftData);
      }

      return datas;
    }

    /**
     * The base version returns null; sections override it to read their part of homeData.
     */
    List<T> getNewData() {
      return null;
    }

    List<T> getDftData(List<T> dfts) {
      return dfts;
    }
  }

  /**
   * Banner section: it shows homeData.banner, turns SaleGoods into image URLs, opens a tapped
   * SaleGoods item, and copies the selected page's title into a text view.
   */
  @Keep
  class H1 extends H {
    ViewGroup vIndicators;
    KmBanner vBanner;


    public H1() {
      super(R.layout.mall_item_f1_h1);

      vIndicators = getView(R.id.mall_f1_h1_indicators);

      vBanner = getView(R.id.mall_f1_h1_banner);
      vBanner.setUrlResolver(new KmBanner.UrlResolver() {
        @Override
        public Object toImageUrl(Object raw) {
          // Entries that are not SaleGoods pass through unchanged and are used as their own image
          // URL.
          return raw instanceof SaleGoods ? ((SaleGoods)raw).getImgUrl() : raw;
        }
      });
      vBanner.setOnBannerListener(new OnBannerListener() {
        @Override
        public void OnBannerClick(int index) {
          Object obj = vBanner.getImages().get(index);
          if (obj != null) {
            if (obj instanceof SaleGoods) {
              MallGoodAdapter.openMallItem(MallF1Home.this.getContext(), (SaleGoods)obj);
            } else {
              // Entries that are not SaleGoods are only shown as a toast of their string form.
              MallF1Home.this.showToast(obj.toString());
            }
          }
        }
      });
      vBanner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
          // The title is the goods title for SaleGoods and the object itself otherwise.
          // Objects.toString with a null default passes null through instead of the text "null".
          Object obj = vBanner.getImages().get(i);
          if (obj instanceof SaleGoods) {
            obj = ((SaleGoods)obj).title;
          }
          setText(R.id.mall_f1_h1_title1, Objects.toString(obj, null));
        }
      });


      // The ViewPager inside the banner gets a ScalePageTransformer, with two sizes converted from
      // dp by scaleDpInt.
      ViewPager viewPager = vBanner.findViewById(R.id.bannerViewPager);
      ScalePageTransformer transformer = new ScalePageTransformer();
      transformer.setupPager(viewPager, getUiHelper().scaleDpInt(14.0F), getUiHelper().scaleDpInt(6.0F));
    }

    @Override
    void update() {
      // With no homeData the banner receives null images.
      vBanner.setImages(homeData == null ? null : homeData.banner);

      // move the banner's own indicators into the custom indicator container
      vIndicators.removeAllViews();
      ViewGroup cIndis = vBanner.findViewById(R.id.circleIndicator);
      // vIndicators was emptied just above, so repeated updates do not pile up indicators.
      // Children are taken from the last index down and inserted at position 0, which keeps their
      // order: for A, B, C, C goes in first, then B before it, then A, giving A, B, C. Each child
      // is removed from the banner first because a View can have only one parent.
      for (int i=cIndis.getChildCount()-1; i>=0; i--) {
        View view = cIndis.getChildAt(i);
        cIndis.removeViewAt(i);
        vIndicators.addView(view, 0);
      }
    }
  }

  /**
   * Channel section: a goods list fed from homeData.channel.
   */
  @Keep
  class H2 extends H {

    public H2() {
      super(R.layout.mall_item_f1_h2);

      KmRecyclerView vImages = getView(R.id.mall_f1_h2_list);
      vImages.setAdapter(mAdapter=new MallGoodAdapter<>(R.layout.mall_item_good));
    }

    @Override
    List getNewData() {
      return homeData == null ? null : homeData.channel;
    }
  }

  /**
   * Hot goods section from homeData.getHotGoods().
   */
  @Keep
  class H3 extends H {

    public H3() {
      super(R.layout.mall_item_f1_h3);

      KmRecyclerView vImages = getView(R.id.mall_f1_h3_list);
      vImages.setAdapter(mAdapter=new MallGoodAdapter<SaleGoods>(R.layout.mall_item_good_x) {
        @Override
        protected void bindItem(RecyclerViewHolder vh, SaleGoods item) {
          // Beyond the standard goods binding, each item shows its description. Both the sale
          // price and the market price are set on the PriceView before refresh(), so it redraws
          // with the pair.
          super.bindItem(vh, item);
          vh.setText(R.id.mall_item_good_desc, item.introduce);

          PriceView vPrice = vh.getView(R.id.mall_item_good_price);
          vPrice.getNowParams().price = item.getSalePriceValue();
          vPrice.getOldParams().price = item.getMarketPriceValue();
          vPrice.refresh();
        }
      });
    }

    @Override
    List getNewData() {
      return homeData == null ? null : homeData.getHotGoods();
    }
  }

  /**
   * New goods section from homeData.getNewGoods(), using the plain MallGoodAdapter binding.
   */
  @Keep
  class H4 extends H {

    public H4() {
      super(R.layout.mall_item_f1_h4);

      KmRecyclerView vImages = getView(R.id.mall_f1_h4_list);
      vImages.setAdapter(mAdapter=new MallGoodAdapter<SaleGoods>(R.layout.mall_item_good_xx));
    }

    @Override
    List getNewData() {
      return homeData == null ? null : homeData.getNewGoods();
    }
  }
}
