/*
 * Gson model of home screen configuration: six keyed lists, all read as Popup entries, so each
 * item's image comes from its source key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeConfig {
    @SerializedName("jgj_banner")
    public List<Popup> bannerList;

    @SerializedName("jgj_centre_banner")
    public List<Popup> centreBannerList;

    @SerializedName("jgj_top_but")
    public List<Popup> topButList;

    @SerializedName("jgj_tuijian")
    public List<Popup> recommendList;

    @SerializedName("jgj_bottom_icon")
    public List<Popup> bottomIconList;

    @SerializedName("jgj_yun_shan_fu")
    public List<Popup> yunShanFuList;
}
