/*
 * Adapts a list of items to RecyclerView rows and sends their clicks back to the adapter.
 * onCreateViewHolder gets a holder through onCreateDefViewHolder and then createItemHolder, which
 * a subclass may replace. It then makes the adapter the click listener of the row and of any child
 * views the holder registers. Binding looks the item up with getItem and hands it to bindItem.
 * Every click lands in onClick(View), which finds the row's adapter position and calls
 * onClick(View, int). The item list is never null: both the constructor and setData replace null
 * with an empty list.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items. Every row uses layoutId unless a subclass gives view types
 * (getItemViewType) and makes their holders (createItemHolder). Subclasses fill rows in bindItem;
 * row clicks, and clicks on the child views a holder registers, reach onClick(View, int).
 */
public class BaseMultiAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder>
        implements View.OnClickListener {

    /**
     * Taken from the parent in every onCreateViewHolder, so it stays null until the first holder
     * is made.
     */
    protected Context context;
    final int layoutId;
    /**
     * Kept as given, not replaced by a new list, so edits made through getData show after a notify
     * call.
     */
    List<T> data;

    public BaseMultiAdapter(int layoutId) {
        this(layoutId, null);
    }

    public BaseMultiAdapter(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Refreshed on every holder creation, so bindItem can use it for any row.
        context = parent.getContext();
        // An override of onCreateDefViewHolder must return a RecyclerViewHolder, or this cast
        // throws ClassCastException.
        RecyclerViewHolder holder = (RecyclerViewHolder) onCreateDefViewHolder(parent, viewType);
        // Set only after the holder exists, so addOnClickListener works from bindItem but not from
        // a holder constructor.
        holder.childClickListener = this;
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public RecyclerViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // An out-of-range position reaches bindItem as a null item.
        bindItem(holder, getItem(position), position);
    }

    /**
     * By default drops the position; a subclass overrides whichever form it needs.
     */
    protected void bindItem(RecyclerViewHolder holder, T item, int position) {
        bindItem(holder, item);
    }

    protected void bindItem(RecyclerViewHolder holder, T item) {
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** The item at position, or null when there is none. */
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public List<T> getData() {
        return data;
    }

    /** Shows these items instead; null shows none. */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /** Finds the row of the clicked view and hands both on. */
    @Override
    public void onClick(View v) {
        View row = v;
        ViewParent parent = v.getParent();
        // Climbs from the clicked view to the RecyclerView's direct child. For example, a button
        // inside a LinearLayout inside the item view goes button, then LinearLayout, then item
        // view, whose parent is the RecyclerView.
        while (parent instanceof View && !(parent instanceof RecyclerView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        // A view that is not under a RecyclerView, such as a detached one, ends the climb on
        // another parent or null, and the click is ignored.
        if (parent instanceof RecyclerView) {
            RecyclerView.ViewHolder holder = ((RecyclerView) parent).getChildViewHolder(row);
            // getAdapterPosition gives NO_POSITION while an adapter change is waiting for layout;
            // such clicks are dropped rather than sent with a stale index.
            int position = holder == null ? RecyclerView.NO_POSITION : holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION)
                onClick(v, position);
        }
    }

    /** A click on a row, or on a child view its holder registered, at this adapter position. */
    public void onClick(View v, int position) {
    }
}
