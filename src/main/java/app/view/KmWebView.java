/*
 * Web view for the app's layouts: its two constructors pass straight to the SDK WebView it
 * extends, and it adds nothing of its own.
 */
package app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's web view, on the X5 WebView.
 */
public class KmWebView extends com.tencent.smtt.sdk.WebView {

    public KmWebView(Context context) {
        super(context);
    }

    public KmWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
