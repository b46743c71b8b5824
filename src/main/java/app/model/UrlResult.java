/*
 * Gson model with a nested data object that holds a URL and an integer status.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class UrlResult {

    @SerializedName("data")
    public UrlData data;

    public static class UrlData {
        @SerializedName("url")
        public String url;

        @SerializedName("status")
        public int status;
    }
}
