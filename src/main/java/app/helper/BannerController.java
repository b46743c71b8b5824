/*
 * Adapts a KmBanner to goods data. The constructor registers one instance as both the banner's URL
 * resolver and its click listener. The banner then asks toImageUrl for each item's image, and taps
 * go to OnBannerClick, which opens the goods detail dialog.
 */
package app.helper;

import app.model.GoodsBase;
import app.view.KmBanner;

import com.youth.banner.listener.OnBannerListener;

import java.util.List;

public class BannerController implements KmBanner.UrlResolver, OnBannerListener {
    KmBanner banner;

    public BannerController(KmBanner banner) {
        this.banner = banner;
        banner.setUrlResolver(this);
        banner.setOnBannerListener(this);
    }

    /**
     * Goods resolve to getImage(), or the resource id getSort() when that is null; any other item is returned
     * unchanged.
     */
    @Override
    public Object toImageUrl(Object item) {
        if (item instanceof GoodsBase) {
            GoodsBase good = (GoodsBase) item;
            String iconUrl = good.getImage();
            return iconUrl != null ? iconUrl : good.getSort();
        }
        return item;
    }

    // Banner click callback
    @Override
    public void OnBannerClick(int position) {
        // The position indexes the list the banner was given. Tapped items that are not GoodsBase
        // do nothing.
        List images = getImages();
        Object item = images == null ? null : images.get(position);
        if (item instanceof GoodsBase) PriceGoodAdapter.showDetailDialog(banner.getContext(), (GoodsBase) item);
    }

    public List getImages(){
        return banner.getImages();
    }
}
