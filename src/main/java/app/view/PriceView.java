/*
 * Holds two mutable Params, current and old, that callers fill in through the getters. refresh()
 * then builds the text from them: the current price, then, only when the old price is higher, a
 * space and the old price struck through, grey and at 0.8 size. The text does not change until
 * refresh() is called.
 */
package app.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;

/**
 * Shows a price, followed by the old price struck through when that one is higher. Set both
 * params, then call refresh().
 */
public class PriceView extends AppCompatTextView {

    /**
     * Price holder; price starts at 0.
     */
    public static class Params {
        public float price;
    }

    /**
     * These are the same objects that the getters return, so changes made through them show at the
     * next refresh().
     */
    final Params nowParams = new Params();
    final Params oldParams = new Params();

    public PriceView(Context context) {
        this(context, null);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Params getNowParams() {
        return nowParams;
    }

    public Params getOldParams() {
        return oldParams;
    }

    public void refresh() {
        SpannableStringBuilder text = new SpannableStringBuilder(format(nowParams.price));
        // When the old price is equal, lower or still 0, only the current price is shown.
        if (oldParams.price > nowParams.price) {
            text.append(' ');
            // start is taken after the space, so the spans don't cover it.
            int start = text.length();
            text.append(format(oldParams.price));
            int end = text.length();
            // EXCLUSIVE_EXCLUSIVE spans do not grow when text is inserted at either edge.
            text.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new RelativeSizeSpan(.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    static String format(float price) {
        // Example: 12.5 gives "¥12.50". String.format uses the default locale, so the decimal mark
        // follows it.
        return String.format("¥%.2f", price);
    }
}
