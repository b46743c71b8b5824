/*
 * Goods model that adds sale and market prices as strings. Its float accessors parse each price
 * once and fall back to 0 when parsing fails.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * 促销商品
 */

public class SaleGoods extends GoodsItem {
    @SerializedName(value = "sale_price", alternate = "price")
    public String salePrice;

    @SerializedName("market_price")
    public String marketPrice;

    @SerializedName("introduce")
    public String introduce;

    /**
     * Returns the raw string, which may be null.
     */
    @Override
    public String getPrice() {
        return salePrice;
    }

    /**
     * Cached parse result, where null means not yet parsed. Once it is set, later changes to
     * salePrice are ignored.
     */
    Float cachedSalePrice;

    public float getSalePriceValue() {
        if (cachedSalePrice == null) {
            try {
                // A null or non-numeric string throws here and is cached as 0. Example: "19.9"
                // gives 19.9f and "abc" gives 0f.
                cachedSalePrice = Float.valueOf(salePrice);
            } catch (Throwable ignored) {
                cachedSalePrice = 0f;
            }
        }

        return cachedSalePrice;
    }

    /**
     * Follows the same cache rule as the sale price.
     */
    Float cachedMarketPrice;

    public float getMarketPriceValue() {
        if (cachedMarketPrice == null) {
            try {
                cachedMarketPrice = Float.valueOf(marketPrice);
            } catch (Throwable ignored) {
                cachedMarketPrice = 0f;
            }
        }

        return cachedMarketPrice;
    }
}
