package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GoodsCategory extends GoodsItem {
    @SerializedName("cate")
    public CategoryList cate;

    public ArrayList<GoodsCategory> flatten() {
        return flattenInto(this, null);
    }

    /**
     * Collects leaf categories depth-first, in order, and never adds root itself. For example,
     * root → [A → [A1, A2], B] gives [A1, A2, B].
     */
    public static ArrayList<GoodsCategory> flattenInto(GoodsCategory root, ArrayList<GoodsCategory> cache) {
        // A null cache starts a new list. Pass a list to append to it.
        if (cache == null) {
            cache = new ArrayList<>();
        }
        if (root.cate != null) {
            for (GoodsCategory c : root.cate) {
                if (c.cate == null || c.cate.isEmpty()) {
                    cache.add(c);
                } else {
                    flattenInto(c, cache);
                }
            }
        }
        return cache;
    }

    public static class CategoryList extends ArrayList<GoodsCategory> {
    }
}
