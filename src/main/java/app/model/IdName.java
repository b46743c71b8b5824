/*
 * Gson model that pairs an integer id with a name.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class IdName {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;
}
