/*
 * Gson model for a banner that takes its image and link from the img_link and redirect_url keys
 * instead of the inherited image and link fields.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class AdBanner extends GoodsBase {
    @SerializedName("img_link")
    public String imgLink;
    @SerializedName("redirect_url")
    public String redirectUrl;

    @Override
    public String getImage() {
        return imgLink;
    }

    @Override
    public String getLink() {
        return redirectUrl;
    }
}
