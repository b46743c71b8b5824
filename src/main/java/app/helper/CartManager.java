/*
 * Static cart and UI helpers. The cart is the shared items list, guarded by lock; updateCount
 * keeps its entries as CartItem wrappers around products. CartItem.equals lets indexOf find an
 * entry by the wrapper or by the bare product. getTotalCount sums the counts, and
 * sendBuyListChangeBroadcast tells receivers in this app that the list changed.
 */
package app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.ApiConfig;

import com.chaojiguanjia666.R;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CartManager {

    public static void showEmailDialog(Context context) {
        int color = context.getColor(R.color.colorAccent);
        SpannableStringBuilder builder = new SpannableStringBuilder("service@mall.example");
        // The span is set while the builder holds only the address. Because it is
        // EXCLUSIVE_EXCLUSIVE, text later inserted before it or appended after it stays uncolored,
        // so only the address gets the accent color.
        builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.insert(0, "请发邮件至");
        builder.append("，我们会安排客服人员进行联系！（注意留下联系方式）");
        if (!(context instanceof Activity))
            Toast.makeText(context, builder, Toast.LENGTH_SHORT).show();
        else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Margins scale with screen width against a 360-unit baseline. On a 1080-pixel-wide
            // screen the scale is 3, so each margin is 60 pixels.
            float scale = metrics.widthPixels / 360f;
            TextView text = new TextView(context);
            text.setTextIsSelectable(true);
            text.setText(builder);
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(new FrameLayout(context) {//一层布局用于限制边距
                        {
                            addView(text, new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                                {
                                    leftMargin = rightMargin = topMargin = (int) (20 * scale);
                                }
                            });
                        }
                    })
                    .setPositiveButton("知道了", null)
                    .show();
            // getButton only returns the button after show() has built the dialog, so the color is
            // set afterwards.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        }
    }

    public static void sendBuyListChangeBroadcast(Context context) {
        // setPackage limits delivery to receivers in this app's own package.
        context.sendBroadcast(new Intent("BUY_LIST_CHANGE").setPackage(context.getPackageName()));
    }

    public static long getTotalCount() {
        long total = 0;
        // The cast holds because updateCount only ever adds CartItem objects to items.
        for (CartItem item : (List<CartItem>) (List) items) if (item.count > 0) total += item.count;
        return total;
    }

    // Adds to or sets the count of a product; counts are capped at 99 and non-positive counts remove the entry
    public static void updateCount(Object product, int count, boolean increase) {
        synchronized (lock) {
            int i = indexOf(product);
            // Example: an entry at 98 increased by 5 becomes 103 and is capped to 99; setting it
            // to 0 removes it. A product not yet listed is added only when count is positive.
            if (i >= 0) {
                CartItem item = (CartItem) items.get(i);
                if (increase) item.count += count;
                else item.count = count;
                if (item.count > 99) item.count = 99;
                if (item.count <= 0) items.remove(i);
            } else if (count > 0)
                items.add(!(product instanceof CartItem) ? new CartItem(count, product) : product);
        }
    }

    /**
     * Matching relies on CartItem.equals, so a bare product finds the entry that wraps it.
     * updateCount calls this while holding lock.
     */
    static int indexOf(Object product) {
        int i = -1;
        for (Object item : items) {
            ++i;
            if (item.equals(product))
                return i;
        }
        return -1;
    }

    // Prefixes paths without a scheme with the server address
    public static String toServerUrl(String url) {
        Matcher matcher = Pattern.compile("[a-z]+://").matcher(url);
        if (!matcher.find() || matcher.start() != 0)
            url = url.startsWith("/") ? ApiConfig.shopHost + url : ApiConfig.shopHost + "/" + url;
        return url;
    }

    public static class CartItem {
        public int count;
        public Object product;
        public boolean selected = true;

        public CartItem(int count, Object product) {
            this.count = count;
            this.product = product;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) || product != null && product.equals(o);
        }

        @Override
        public String toString() {
            return "{" + count + "x" + product + "}";
        }
    }

    public static final List<Object> items = new LinkedList<>();
    public static final Object lock = new byte[0];
}
