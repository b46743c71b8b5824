/*
 * Gson model of a region with an id, a name and a parent id, each readable from either of two key
 * spellings. RegionList is a concrete list of regions.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Region {
    @SerializedName(value = "id", alternate = "region_id")
    public int id;
    @SerializedName(value = "name", alternate = "region_name")
    public String name;
    @SerializedName("parent_id")
    public int parentId;

    public static class RegionList extends ArrayList<Region> {
        /**
         * Returns this same instance typed as a List, not a copy.
         */
        public List<Region> toList() {
            return this;
        }
    }
}
