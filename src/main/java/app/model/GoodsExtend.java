/*
 * Gson model of a product's extended fields: an id, sale price, market price and weight, all kept
 * as strings.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class GoodsExtend {
    @SerializedName("id")
    public String id;

    @SerializedName("sale_price")
    public String salePrice;

    @SerializedName("market_price")
    public String marketPrice;

    @SerializedName("goods_weight")
    public String goodsWeight;
}
