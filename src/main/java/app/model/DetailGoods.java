/*
 * Gson model of a product detail that adds a description, a price, up to five thumbnails and an
 * extend block to GoodsItem. The id, price, market price and weight getters read extend when it is
 * present and fall back when it is null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class DetailGoods extends GoodsItem {
    @SerializedName("introduce")
    public String introduce;

    @SerializedName("price")
    public String price;

    @SerializedName("extend")
    public GoodsExtend extend;
    @SerializedName("thumb1")
    public String thumb1;
    @SerializedName("thumb2")
    public String thumb2;
    @SerializedName("thumb3")
    public String thumb3;
    @SerializedName("thumb4")
    public String thumb4;
    @SerializedName("thumb5")
    public String thumb5;

    @Override
    public String getId() {
        // The id comes from extend alone, so without extend this returns null even when the
        // inherited id field is set.
        return extend == null ? null : extend.id;
    }

    /**
     * Returns this so the title can be set inline while the object is being built.
     */
    public DetailGoods setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public String getPrice() {
        // When extend is present its sale price wins, so the top-level price field is used only
        // when extend is null.
        return extend == null ? price : extend.salePrice;
    }

    public String getMarketPrice() {
        return extend == null ? "0.00" : extend.marketPrice;
    }

    public String getWeight() {
        return extend == null ? "0" : extend.goodsWeight;
    }
}
