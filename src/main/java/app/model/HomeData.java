/*
 * Gson model of home page content: banner and channel lists plus a goods group that holds the new
 * goods and hot goods lists.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 首页 数据类
 */

public class HomeData {
    @SerializedName("goods")
    public HomeGoodsGroup goods;
    @SerializedName("banner")
    public List<SaleGoods> banner;
    @SerializedName("channel")
    public List<SaleGoods> channel;

    /**
     * When the goods group is missing this returns null rather than an empty list, so callers must
     * check for null; getHotGoods works the same way.
     */
    public List<SaleGoods> getNewGoods() {
        return goods == null ? null : goods.newGoods;
    }

    public List<SaleGoods> getHotGoods() {
        return goods == null ? null : goods.hotGoods;
    }

    /**
     * Nested group that Gson fills from the goods object, with one list per key.
     */
    public static class HomeGoodsGroup {
        @SerializedName("new_goods")
        public List<SaleGoods> newGoods;
        @SerializedName("hot_goods")
        public List<SaleGoods> hotGoods;
    }
}
