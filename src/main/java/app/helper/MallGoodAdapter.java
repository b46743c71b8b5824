/*
 * Shows mall goods as rows with a title and an image, falling back to a default drawable. Taps go
 * through the public static openMallItem.
 */
package app.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.RecyclerViewHolder;
import app.model.GoodsItem;
import app.ui.ActMallGood;
import app.ui.ActMallGoods;

import com.chaojiguanjia666.R;

public class MallGoodAdapter<Item extends GoodsItem> extends BaseRecyclerAdapter<Item> {
    public MallGoodAdapter(int itemsLayoutId) {
        super(itemsLayoutId);
    }

    @Override
    protected void bindItem(RecyclerViewHolder holder, Item item) {
        if (item != null) {
            holder.setText(R.id.mall_item_good_name, item.getTitle());
            holder.setImage(R.id.mall_item_good_image, item.getImgUrl(), R.drawable.dft_item);
        }
    }

    @Override
    public void onClick(View v, int position) {
        openMallItem(v.getContext(), getItem(position));
    }

    public static void openMallItem(Context context, GoodsItem item) {
        String id = null, gid = null, title = null;
        if (item != null) {
            id = item.getId();
            gid = item.getGid();
            title = item.getTitle();
        }
        // The checks run in order: a non-empty gid opens ActMallGood, then a non-empty id opens
        // ActMallGoods, then the title is toasted, then a fixed notice. For example, an empty gid
        // with id "12" opens ActMallGoods. A null item falls through to the notice.
        if (!TextUtils.isEmpty(gid)) context.startActivity(ActMallGood.createIntent(gid, title));
        else if (!TextUtils.isEmpty(id))
            context.startActivity(ActMallGoods.createIntent(id, title));
        else if (!TextUtils.isEmpty(title))
            Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
        else Toast.makeText(context, "暂未开放", Toast.LENGTH_SHORT).show();
    }
}
