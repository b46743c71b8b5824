/*
 * Generic Gson page wrapper that holds the current page number and that page's data.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PageResponse<Data> {
    @SerializedName("current_page")
    public int currentPage;
    @SerializedName("data")
    public Data data;
}
