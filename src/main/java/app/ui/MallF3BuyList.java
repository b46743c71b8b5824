/*
 * Shows the shopping cart held in CartManager.items as a checkable list, with the total price of
 * the selected entries. Count changes go through CartManager and are followed by a BUY_LIST_CHANGE
 * broadcast. The receiver registered in onCreate turns that broadcast into refreshList, which
 * rebinds the adapter and calls updateSummary to rebuild selectedItems and the total. The
 * check-all box and the per-row checkboxes change CartItem.selected in place and recompute
 * directly, without a broadcast. Every entry is cast to CartManager.CartItem, whose product is
 * cast to GoodsItem.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.RecyclerViewHolder;
import app.base.BaseMallFragment;
import app.helper.CartManager;
import app.model.GoodsItem;

import butterknife.BindView;
import butterknife.OnClick;

import com.chaojiguanjia666.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 购物车
 */
public class MallF3BuyList extends BaseMallFragment {

    @BindView(R.id.mall_to_buy_list)        RecyclerView vList;
    @BindView(R.id.mall_to_buy_sum)         TextView vSum;
    @BindView(R.id.mall_to_buy_check_all)   CompoundButton vCheck;

    BroadcastReceiver receiver;
    BaseRecyclerAdapter<Object> adapter;
    List<Object> items;
    /**
     * Rebuilt on every updateSummary call; click_deal does nothing while it is empty.
     */
    final List<Object> selectedItems;


    /**
     * The title is set and selectedItems created before any lifecycle call, so the list exists
     * before the first updateSummary.
     */
    public MallF3BuyList() {
        setTitle("购物车");
        selectedItems = new LinkedList<>();
    }

    @Override
    public void onDestroy() {
        // receiver stays null until onCreate registers it, so unregister only when it was set.
        if(receiver != null)
            getContext().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.mall_f_buy_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any BUY_LIST_CHANGE broadcast reloads the list, including the ones this fragment sends
        // after its own count edits.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "BUY_LIST_CHANGE":
                        refreshList();
                        break;
                }
            }
        };
        // Registered on the context here and removed in onDestroy, so the receiver lives as long
        // as the fragment, not only as long as its view.
        getContext().registerReceiver(receiver, new IntentFilter("BUY_LIST_CHANGE"));
    }

    @Override
    public void onActivityCreated() {
        super.onActivityCreated();
        // The adapter is assigned before refreshList, so the first refresh already pushes data
        // into it; refreshList skips setData while adapter is still null.
        vList.setAdapter(adapter = new BuyListAdapter());
        refreshList();
    }

    void refreshList() {
        // Takes the list object CartManager.items refers to at this moment, so later changes made
        // through CartManager to that list show up on the next refresh.
        items = CartManager.items;
        if(adapter != null)
            adapter.setData(items);
        updateSummary();
        // An empty cart shows the empty_buy_list drawable behind the list; 0 removes any
        // background.
        vList.setBackgroundResource(items.isEmpty() ? R.drawable.empty_buy_list : 0);
    }

    /**
     * Collects the entries whose selected flag is set and sums price times count over them.
     * Example: a selected item priced "12.5" with count 2 plus an unselected item gives 25.0,
     * shown as ¥25.00, and check-all stays unchecked because 1 of 2 entries is selected.
     */
    void updateSummary() {
        selectedItems.clear();
        double total_price = 0;
        // The raw cast through List treats every element as a CartItem; an element of another type
        // throws ClassCastException inside the loop.
        for (CartManager.CartItem item : (List<CartManager.CartItem>) (List) items) if(item.selected) {
            selectedItems.add(item);
            // A price that isn't numeric, is null, or belongs to a product that isn't a GoodsItem
            // leaves the item selected but adds nothing to the total.
            try {
                double price =  Double.valueOf(((GoodsItem)item.product).getPrice());
                total_price += price * item.count;
            } catch (Throwable ignored) {}
        }
        vSum.setText(String.format("¥%.2f", total_price));
        // An empty cart has 0 of 0 entries selected, so the box is shown checked.
        vCheck.setChecked(selectedItems.size() == items.size());
    }

    @OnClick(R.id.mall_to_buy_deal)
    void click_deal() {
        // Nothing happens with no entry selected; otherwise only a toast is shown.
        if(selectedItems.isEmpty()) return;
        showToast("即将开放");
    }

    @OnClick(R.id.mall_to_buy_check_all)
    void click_check() {
        // A CompoundButton toggles itself before its click listener runs, so the new state is the
        // target for every item. The list is refreshed only if at least one flag actually changed.
        boolean checked = vCheck.isChecked();
        boolean changed = false;
        for (CartManager.CartItem item : (List<CartManager.CartItem>) (List) items) {
            if(item.selected != checked) {
                item.selected = checked;
                changed = true;
            }
        }
        if(changed) refreshList();
    }

    /**
     * Opens a numeric input dialog prefilled with the current count, fully selected so typing
     * replaces it.
     */
    void editCount(CartManager.CartItem item) {
        final EditText view = new AppCompatEditText(getContext());
        view.setInputType(InputType.TYPE_CLASS_NUMBER);
        view.setText(String.valueOf(item.count));
        view.setSelection(0, view.length());
        // The positive button gets a null listener and its own listener is set after show(), which
        // overrides the default auto-dismiss; getButton returns the button only once the dialog is
        // shown.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("编辑数量")
                .setView(view)
                .setPositiveButton("确定", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Blank text, or a value beyond int range, throws NumberFormatException; the
                    // catch swallows it and the dialog stays open.
                    int num = Integer.valueOf(view.getText().toString().trim());
                    // Passes the typed number with false, whereas the minus and plus buttons pass
                    // -1 or 1 with true; the broadcast that follows triggers refreshList.
                    CartManager.updateCount(item, num, false);
                    CartManager.sendBuyListChangeBroadcast(getContext());
                    dialog.dismiss();
                } catch (Throwable ignored) {}
            }
        });
    }

    /**
     * Binds each CartItem row and routes clicks on its child views back to onClick by view id.
     */
    class BuyListAdapter extends BaseRecyclerAdapter<Object> {

        public BuyListAdapter() {
            super(R.layout.mall_item_good_to_buy);
        }

        @Override
        protected void bindItem(RecyclerViewHolder holder, Object item, int layoutPosition) {
            CartManager.CartItem cartItem = (CartManager.CartItem) item;
            GoodsItem good = (GoodsItem) cartItem.product;
            holder.setChecked(R.id.mall_item_good_check, cartItem.selected);
            holder.setImage(R.id.mall_item_good_image, good.getImgUrl());
            holder.setText(R.id.mall_item_good_name, good.getTitle());
            holder.setText(R.id.mall_item_good_price, "¥" + good.getPrice());
            holder.setText(R.id.mall_item_good_count, String.valueOf(cartItem.count));
            // These four ids are the ones onClick handles explicitly; any other clicked id falls
            // to the default case.
            holder.addOnClickListener(R.id.mall_item_good_count);
            holder.addOnClickListener(R.id.mall_item_good_reduce);
            holder.addOnClickListener(R.id.mall_item_good_add);
            holder.addOnClickListener(R.id.mall_item_good_check);
        }

        @Override
        public void onClick(View v, int position) {
            CartManager.CartItem cartItem = (CartManager.CartItem) getItem(position);
            GoodsItem good = (GoodsItem) cartItem.product;
            switch (v.getId()) {
                // Listed first, but as in any Java switch it runs only when no case matches; it
                // opens the product page using the good's gid and title.
                default:
                    startActivity(ActMallGood.createIntent(good.getGid(), good.getTitle()));
                    break;
                case R.id.mall_item_good_count:
                    editCount(cartItem);
                    break;
                case R.id.mall_item_good_check:
                    // The checkbox has already toggled, so only the summary is recomputed; the row
                    // isn't rebound because it already shows the new state.
                    cartItem.selected = ((CompoundButton)v).isChecked();
                    updateSummary();
                    break;
                case R.id.mall_item_good_reduce:
                    // Decrement and increment both go through CartManager; the broadcast then
                    // refreshes this list via the receiver.
                    CartManager.updateCount(cartItem, -1, true);
                    CartManager.sendBuyListChangeBroadcast(getContext());
                    break;
                case R.id.mall_item_good_add:
                    CartManager.updateCount(cartItem, 1, true);
                    CartManager.sendBuyListChangeBroadcast(getContext());
                    break;
            }
        }
    }

}
