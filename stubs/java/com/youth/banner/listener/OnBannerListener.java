package com.youth.banner.listener;

/**
 * Stand-in for youth Banner's OnBannerListener, which no registry serves: app.view.KmBanner calls
 * it with the position of the page that was clicked.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
