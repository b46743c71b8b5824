/*
 * Base Gson model for goods-like entries with a name, image, link and sort order. Subclasses
 * override getImage or getLink to read other keys.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class GoodsBase {
    @SerializedName(value = "name", alternate = "goods_name")
    public String name;
    /**
     * Alternate keys let one class read several payload shapes. If more than one of them is
     * present, Gson keeps the last value it reads.
     */
    @SerializedName(value = "image", alternate = {"original_img","ad_code"})
    public String image;
    @SerializedName(value = "link", alternate = {"ad_link","url"})
    public String link;

    /**
     * There is no annotation here, so Gson maps this field from the key sort.
     */
    public int sort;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public int getSort() {
        return sort;
    }
}
