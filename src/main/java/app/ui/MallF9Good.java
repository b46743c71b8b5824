/*
 * Product detail main tab. onViewCreated configures the banner, and onDataReady reads the good
 * field from BaseMallGoodFragment to fill the banner with the product's non-empty thumbnails and
 * to set the title, price, market price and weight. onDataReady writes to the bound views, so it
 * relies on them being bound already.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.base.BaseMallGoodFragment;
import app.model.DetailGoods;
import app.view.KmBanner;

import butterknife.BindView;

import com.chaojiguanjia666.R;

import java.util.ArrayList;
import java.util.List;

// 商品详情: 主信息
public class MallF9Good extends BaseMallGoodFragment {

    @BindView(R.id.mall_good_detail_banner)     KmBanner vBanner;
    @BindView(R.id.mall_good_detail_name)       TextView vName;
    @BindView(R.id.mall_good_detail_price)      TextView vPrice;
    @BindView(R.id.mall_good_detail_price2)     TextView vPrice2;
    @BindView(R.id.mall_good_detail_weight)     TextView vWeight;

    @Override
    public int getLayoutId() {
        return R.layout.mall_f_good;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vBanner.setAutoPlay(false);
        vBanner.setBannerStyle(2);
    }

    @Override
    protected void onDataReady() {
        DetailGoods good = this.good;
        if(good == null) return;
        // Up to five images, in thumb1 to thumb5 order; null or empty ones are skipped, so the
        // banner can receive an empty list.
        List<String> images = new ArrayList<>();
        if(!TextUtils.isEmpty(good.thumb1)) images.add(good.thumb1);
        if(!TextUtils.isEmpty(good.thumb2)) images.add(good.thumb2);
        if(!TextUtils.isEmpty(good.thumb3)) images.add(good.thumb3);
        if(!TextUtils.isEmpty(good.thumb4)) images.add(good.thumb4);
        if(!TextUtils.isEmpty(good.thumb5)) images.add(good.thumb5);
        String
                price = good.getPrice(),
                price2 = good.getMarketPrice(),
                weight = good.getWeight();
        if(!TextUtils.isEmpty(price)) price = "¥" + price;
        if(!TextUtils.isEmpty(price2)) price2 = "¥" + price2;
        // The market price is hidden when absent or equal to the price, compared after both are
        // prefixed. Example: price "10" and market "10" both become "¥10", so price2 becomes
        // empty.
        if(price2 == null || price2.equals(price)) price2 = "";
        vName.setText(good.getTitle());
        vBanner.setImages(images);

        vPrice.setText(price);
        vPrice2.setText(price2);
        vWeight.setText(weight);
    }
}
