/*
 * Goods entry that takes its image from the source key. alertImg is stored but getImage does not
 * read it.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class Popup extends GoodsBase {
    @SerializedName("source")
    public String source;

    @SerializedName("alertImg")
    public String alertImg;

    @Override
    public String getImage() {
        return source;
    }
}
