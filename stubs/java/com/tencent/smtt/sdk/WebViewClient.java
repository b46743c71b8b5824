package com.tencent.smtt.sdk;

/**
 * Stand-in for Tencent X5's WebViewClient, which no registry serves; the X5 WebView stand-in
 * calls it from the platform's callbacks.
 */
public class WebViewClient {
    public void onPageFinished(WebView view, String url) {
    }
}
