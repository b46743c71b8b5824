/*
 * Gson model that wraps a single URL string read from the url key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class Link {
    @SerializedName("url")
    public String url;
}
