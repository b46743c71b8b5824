/*
 * Binds goods to list rows by setting the name, and the image with getSort as its fallback. A tap
 * shows the item's name as a short toast.
 */
package app.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.RecyclerViewHolder;
import app.model.GoodsBase;

import com.chaojiguanjia666.R;

import java.util.List;

public class GoodAdapter<Item extends GoodsBase> extends BaseRecyclerAdapter<Item> {
    public GoodAdapter(int itemsLayoutId) {
        super(itemsLayoutId);
    }

    public GoodAdapter(int itemsLayoutId, List<Item> items) {
        super(itemsLayoutId, items);
    }

    @Override
    protected void bindItem(RecyclerViewHolder holder, Item item) {
        // A null item leaves the recycled row's views as they were.
        if (item != null) {
            holder.setTextSafely(R.id.item_good_name, item.getName());
            holder.setImage(R.id.item_good_image, item.getImage(), item.getSort());
        }
    }

    @Override
    public void onClick(View v, int position) {
        GoodsBase item = getItem(position);
        String name = item == null ? null : item.getName();
        // There is no toast for a null item or an empty name.
        if (!TextUtils.isEmpty(name)) Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
    }
}
