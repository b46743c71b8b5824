/*
 * Base class with empty callbacks. isRefreshOnly returns true, so KmRefreshLayout switches
 * load-more off unless a subclass returns false.
 */
package app.view;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Callbacks of KmRefreshLayout. Subclasses override the ones they need.
 */
public class RefreshListener {

    /** The user pulled the list down; end it with finishRefresh(). */
    public void onRefresh(RefreshLayout refreshLayout) {
    }

    /** The user pulled the list up (load-more enabled); end it with finishLoadMore(). */
    public void onLoadMore(RefreshLayout refreshLayout) {
    }

    /** True: setting this listener turns the layout's load-more off. */
    public boolean isRefreshOnly() {
        // A subclass that overrides onLoadMore must also return false here, or load-more stays
        // off.
        return true;
    }
}
