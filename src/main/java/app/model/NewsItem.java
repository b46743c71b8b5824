/*
 * Gson model of a news entry with an id, a title, a list of image strings and a time string.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsItem {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("img_obj")
    public List<String> images;
    @SerializedName("time")
    public String time;

    /**
     * Concrete page type that fixes the generic data as a list of news items.
     */
    public static class NewsItemPage extends PageResponse<List<NewsItem>>{
    }
}
