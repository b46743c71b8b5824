/*
 * Adds constructors only; all behaviour is inherited from BaseMultiAdapter.
 */
package app.adapter;

import java.util.List;

/**
 * BaseMultiAdapter whose rows all use one layout; a subclass without a layout makes its holders in
 * createItemHolder.
 */
public class BaseRecyclerAdapter<T> extends BaseMultiAdapter<T> {

    public BaseRecyclerAdapter(int layoutId) {
        super(layoutId);
    }

    public BaseRecyclerAdapter(int layoutId, List<T> data) {
        super(layoutId, data);
    }

    public BaseRecyclerAdapter(List<T> data) {
        // A layout id of 0 cannot be inflated, so createItemHolder must be overridden.
        super(0, data);
    }
}
