package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface, which no registry serves. It is what
 * the refresh and load-more callbacks receive; app.view.KmRefreshLayout implements it.
 */
public interface RefreshLayout {
    /** Ends a running load-more. */
    void finishLoadMore();
}
