/*
 * Category tree node that Gson builds from nested cate arrays. flatten walks the tree depth-first
 * and collects only the leaf categories.
 */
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
     * Appends each child with a null or empty cate list, in encounter order, and recurses into the
     * others. The root itself is never added. Example: a root with A (leaf) and B (children C, D)
     * yields [A, C, D].
     */
    public static ArrayList<GoodsCategory> flattenInto(GoodsCategory root, ArrayList<GoodsCategory> leaves) {
        // A null list starts a new one. Pass a list to append to it.
        if (leaves == null) {
            leaves = new ArrayList<>();
        }
        if (root.cate != null) {
            for (GoodsCategory c : root.cate) {
                if (c.cate == null || c.cate.isEmpty()) {
                    leaves.add(c);
                } else {
                    flattenInto(c, leaves);
                }
            }
        }
        return leaves;
    }

    /**
     * Concrete list type with its element type fixed to GoodsCategory.
     */
    public static class CategoryList extends ArrayList<GoodsCategory> {
    }
}
