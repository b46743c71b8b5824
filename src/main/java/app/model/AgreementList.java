/*
 * Gson model of an agreement payload: a list of channels, each with a name, image URL and code,
 * plus one tip holding a title and an agreement URL.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AgreementList {
    @SerializedName("list")
    public List<Channel> list;

    @SerializedName("tip")
    public Tip tip;

    public static class Tip {
        @SerializedName("title")
        public String title;

        @SerializedName("agreement_url")
        public String agreementUrl;
    }

    public static class Channel {
        @SerializedName("name")
        public String name;

        @SerializedName("img_url")
        public String imgUrl;

        /**
         * The JSON key is spelled channe_code, so Gson fills channelCode only from that exact key.
         */
        @SerializedName("channe_code")
        public String channelCode;
    }
}
