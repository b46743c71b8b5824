/*
 * Checks BaseRecyclerAdapter on a real RecyclerView inside a Robolectric activity. The tests cover
 * binding with and without the position argument, getItem out of range, clearing with null, click
 * routing for rows and registered child views, and holders per view type. Each test builds an
 * anonymous adapter, sets it, and calls layout() so the list creates its rows before they are
 * inspected or clicked. Clicks are recorded as strings in clicks, which is a fresh list in each
 * test because JUnit makes a new instance per test.
 */
package app.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {
    Activity activity;
    RecyclerView list;
    final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    /**
     * Rows exist only after a measure and layout pass; 480x800 px is enough to show every item in
     * these tests.
     */
    void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    TextView text(int row, int id) {
        // Null when the row's layout has no view with that id.
        return list.getChildAt(row).findViewById(id);
    }

    @Test
    public void setDataShowsOneBoundRowPerItem() {
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(android.R.layout.simple_list_item_1) {
            @Override
            protected void bindItem(RecyclerViewHolder holder, String item, int position) {
                // Binds through the overload that takes the position, so row 0 reads "0:a".
                holder.setText(android.R.id.text1, position + ":" + item);
            }
        };
        list.setAdapter(adapter);
        adapter.setData(Arrays.asList("a", "b"));
        layout();

        assertEquals(2, list.getChildCount());
        assertEquals("0:a", text(0, android.R.id.text1).getText().toString());
        assertEquals("1:b", text(1, android.R.id.text1).getText().toString());
        assertEquals("b", adapter.getItem(1));
        // Index 2 is past the two items and gives null rather than an exception.
        assertNull(adapter.getItem(2));

        // Null is taken as empty: the list shows no rows, and getData returns an empty list.
        adapter.setData(null);
        layout();
        assertEquals(0, list.getChildCount());
        assertEquals(0, adapter.getData().size());
    }

    @Test
    public void rowAndRegisteredChildClicksReachOnClickWithTheirPosition() {
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(android.R.layout.simple_list_item_2,
                Arrays.asList("a", "b", "c")) {
            @Override
            protected void bindItem(RecyclerViewHolder holder, String item) {
                holder.setText(android.R.id.text1, item);
                // Registers text2 so its clicks reach onClick as well as the row's own clicks.
                holder.addOnClickListener(android.R.id.text2);
            }

            @Override
            public void onClick(View v, int position) {
                clicks.add((v.getId() == android.R.id.text2 ? "child " : "row ") + getItem(position));
            }
        };
        list.setAdapter(adapter);
        layout();

        // Row 1 holds "b" and gives "row b"; text2 of row 2 gives "child c".
        list.getChildAt(1).performClick();
        text(2, android.R.id.text2).performClick();
        // A row that moved is reported at its new position.
        adapter.setData(Arrays.asList("x", "a", "b", "c"));
        layout();
        // After "x" is inserted at the front, row 1 holds "a", so this click gives "child a": the
        // position is read at click time.
        text(1, android.R.id.text2).performClick();

        assertEquals(Arrays.asList("row b", "child c", "child a"), clicks);
    }

    @Test
    public void viewTypesGetTheirOwnHolders() {
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(Arrays.asList("q", "A", "r")) {
            @Override
            public int getItemViewType(int position) {
                // Upper-case items get type 1 and the others type 2, so "A" at position 1 is the
                // only type 1 row.
                return Character.isUpperCase(getItem(position).charAt(0)) ? 1 : 2;
            }

            @Override
            public RecyclerViewHolder createItemHolder(ViewGroup parent, int viewType) {
                int layout = viewType == 1 ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2;
                RecyclerViewHolder holder = new RecyclerViewHolder(activity.getLayoutInflater().inflate(layout, parent, false));
                // Here clicks on text1 are wired by hand instead of through addOnClickListener.
                holder.setOnClickListener(android.R.id.text1, this);
                return holder;
            }

            @Override
            protected void bindItem(RecyclerViewHolder holder, String item) {
                holder.setText(android.R.id.text1, item);
                // simple_list_item_1 has no text2, so for "A" this has to skip the missing view;
                // the "q" and "r" rows show "?".
                holder.setTextSafely(android.R.id.text2, "?");
            }

            @Override
            public void onClick(View v, int position) {
                clicks.add(getItem(position));
            }
        };
        list.setAdapter(adapter);
        layout();

        assertNull(text(1, android.R.id.text2));
        assertEquals("?", text(2, android.R.id.text2).getText().toString());
        text(1, android.R.id.text1).performClick();
        assertEquals(Arrays.asList("A"), clicks);
    }
}
