/*
 * Extends the goods row with prices and a description for ShopGoods items, and replaces the tap
 * toast with a detail flow. showDetailDialog either opens the item's link right away or, for a
 * Popup with an alert image, first shows that image in a borderless dialog whose confirm button
 * calls openLink. openLink starts ActWeb, resolving relative links through ApiConfig.
 * BannerController reuses showDetailDialog for banner taps.
 */
package app.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.RecyclerViewHolder;
import app.api.ApiConfig;
import app.model.GoodsBase;
import app.model.Popup;
import app.model.ShopGoods;
import app.ui.ActWeb;
import app.view.PriceView;

import com.chaojiguanjia666.R;

import java.util.List;

public class PriceGoodAdapter<Item extends GoodsBase> extends GoodAdapter<Item> {
    public PriceGoodAdapter(int itemsLayoutId) {
        super(itemsLayoutId);
    }

    public PriceGoodAdapter(int itemsLayoutId, List<Item> items) {
        super(itemsLayoutId, items);
    }

    @Override
    protected void bindItem(RecyclerViewHolder holder, Item item) {
        // The base call sets the name and image first; only ShopGoods also get a price and
        // description.
        super.bindItem(holder, item);
        if (item instanceof ShopGoods) {
            ShopGoods good = (ShopGoods) item;
            setPrice(holder, R.id.item_good_price, good.shopPrice, good.marketPrice);
            holder.setTextSafely(R.id.item_good_desc, good.desc);
        }
    }

    @Override
    public void onClick(View v, int position) {
        showDetailDialog(v.getContext(), getItem(position));
    }

    public static void setPrice(RecyclerViewHolder holder, int viewId, float nowPrice, float oldPrice) {
        PriceView priceView = holder.getView(viewId);
        // A row whose layout has no PriceView at this id is left unchanged. refresh runs after
        // both prices are set, so the view shows both new values.
        if (priceView != null) {
            priceView.getNowParams().price = nowPrice;
            priceView.getOldParams().price = oldPrice;
            priceView.refresh();
        }
    }

    // Shows the popup image first when the item has one, otherwise opens the link directly
    public static void showDetailDialog(final Context context, final GoodsBase item) {
        // A null context or item does nothing.
        if (context == null || item == null) return;
        String url = item instanceof Popup ? ((Popup) item).alertImg : null;
        if (TextUtils.isEmpty(url)) {
            openLink(context, item.getName(), item.getLink());
        } else {
            AppCompatImageView view = new AppCompatImageView(context) {
                {
                    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The image takes 80% of the screen's width and height, e.g. 864 by 1536
                    // pixels on a 1080 by 1920 screen. Glide shows the loading placeholder until
                    // the image arrives.
                    lp.width = (int) (.8f * displayMetrics.widthPixels);
                    lp.height = (int) (.8f * displayMetrics.heightPixels);
                    setLayoutParams(lp);
                    com.bumptech.glide.Glide.with(context).load(url).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.mipmap.dft_loading)).into(this);
                }
            };
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setNegativeButton("关闭", null)
                    .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openLink(context, item.getName(), item.getLink());
                        }
                    }).setView(view)
                    .show();
            // The window and buttons exist only after show(). The background is made transparent
            // and both buttons white, so the image is the visible content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
            // Tapping the image itself closes the dialog without opening the link.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    public static void openLink(Context context, String title, String url) {
        // A null url does nothing, and an empty one shows a toast. Otherwise a full URL is used as
        // it is, and anything else goes through ApiConfig.resolveUrl.
        if (url == null) return;
        if (!url.isEmpty()) context.startActivity(ActWeb.newIntent(ActWeb.isFullUrl(url) ? url : ApiConfig.resolveUrl(url)));
        else Toast.makeText(context, "即将开放", Toast.LENGTH_SHORT).show();
    }
}
