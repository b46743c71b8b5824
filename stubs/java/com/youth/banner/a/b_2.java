package com.youth.banner.a;

/**
 * Stand-in for youth Banner's OnBannerListener, which no registry serves: app.view.KmBanner calls
 * it with the position of the page that was clicked.
 */
public interface b_2 {
    void a(int position);
}
