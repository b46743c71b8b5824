/*
 * Goods entry with float shop and market prices read by Gson, plus a desc field mapped by its own
 * name.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public
class ShopGoods extends GoodsBase {
    @SerializedName(value = "shop_price", alternate = "price")
    public float shopPrice;
    @SerializedName("market_price")
    public float marketPrice;
    public String desc;
}
