/*
 * Base Gson model for a product entry that is identified by id or gid and has a title and an image
 * URL. getImgUrl passes the image through CartManager, and equality matches on either identifier.
 */
package app.model;

import app.helper.CartManager;

import com.google.gson.annotations.SerializedName;

public class GoodsItem {
    @SerializedName("id")
    public String id;

    @SerializedName(value = "gid")
    public String gid;

    @SerializedName(value = "name", alternate = "title")
    public String title;

    @SerializedName(value = "img_url", alternate = "icon")
    public String imgUrl;

    public String getId() {
        return id;
    }

    public String getGid() {
        return gid;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Writes the converted URL back into imgUrl, so each later call passes the already converted
     * value to CartManager.toServerUrl again. A null imgUrl stays null.
     */
    public String getImgUrl() {
        if (imgUrl != null) {
            imgUrl = CartManager.toServerUrl(imgUrl);
        }
        return imgUrl;
    }

    /**
     * Default for items that carry no price data. Subclasses override it.
     */
    public String getPrice() {
        return "0.00";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Two distinct objects whose ids and gids are all null are never equal. Example: {id=1,
        // gid=a} equals {id=2, gid=a} because the gids match.
        if (o instanceof GoodsItem) {
            GoodsItem other = (GoodsItem) o;
            // 只要一项有值且能匹配则认为匹配成功
            return (id != null && id.equals(other.id)) || (gid != null && gid.equals(other.gid));
        }
        return false;
    }

    @Override
    public String toString() {
        return "{" + getGid() + ", " + getTitle() + "}";
    }
}
