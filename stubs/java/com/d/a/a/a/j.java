package com.d.a.a.a;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface, which no registry serves. It is what
 * the refresh and load-more callbacks receive; app.view.KmRefreshLayout implements it.
 */
public interface j {
    /** Ends a running load-more. */
    void finishLoadMore();
}
