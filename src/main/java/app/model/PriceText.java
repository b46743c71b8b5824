/*
 * Builds display text from text in which each price written as ¥, an amount and 元 appears without
 * the ¥ sign and in a fixed foreground colour. The result is cached per instance. The regex is
 * compiled lazily into a static field that all instances share.
 */
package app.model;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.annotations.SerializedName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PriceText {
    @SerializedName("text")
    public String text;

    @SerializedName("link")
    public String link;

    private CharSequence formattedText;

    public CharSequence getSpannedText() {
        // Null or empty text sets the cache to an empty string on every call and builds no spans.
        if (text == null || text.isEmpty()) {
            formattedText = "";
            return formattedText;
        }

        // The formatted result is computed once, and later changes to text are not reflected once
        // formattedText is set.
        if (formattedText == null) {
            if (pricePattern == null) {
                // Matches ¥, optional spaces, an optional minus, digits with an optional decimal
                // part, optional spaces, then 元.
                pricePattern = Pattern.compile("¥ *-?\\d+(\\.\\d+)? *元");
            }
            // The builder is created only on the first match, so text without prices is returned
            // as the original string.
            SpannableStringBuilder spanned = null;
            Matcher m = pricePattern.matcher(text);
            int start = 0, end;
            while (m.find()) {
                if (spanned == null) {
                    spanned = new SpannableStringBuilder();
                }

                // Copies the plain text between the end of the previous match and the start of
                // this one.
                end = m.start();
                if (end > start) {
                    spanned.append(text.substring(start, end));
                }

                String str = m.group();
                // span positions refer to the builder, not to the source text
                int spanStart = spanned.length();
                // Drops the first and last characters (¥ and 元), trims the spaces and appends 元
                // again. Example: "¥ 12.50 元" becomes "12.50元".
                spanned.append(str.substring(1, str.length() - 1).trim()).append("元");
                // The span covers the rewritten price, including its 元.
                spanned.setSpan(new ForegroundColorSpan(Color.parseColor("#e10130")), spanStart, spanned.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                start = m.end();
            }

            if (spanned == null) {
                formattedText = text;
            } else {
                // Appends any text that follows the last match.
                if (start < text.length()) {
                    spanned.append(text.substring(start));
                }
                formattedText = spanned;
            }
        }
        return formattedText;
    }

    static Pattern pricePattern;
}
