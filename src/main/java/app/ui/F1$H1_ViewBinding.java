/*
 * Connects the three controls in the home list's first section to their handlers on an F1.H1
 * holder, and disconnects them again. The constructor finds each view in the holder's item view
 * and gives it a debouncing click listener that calls the matching holder method. unbind() removes
 * the listeners and drops every reference.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class F1$H1_ViewBinding<T extends F1.H1> implements Unbinder {
    protected T target;

    private View menuView;
    private View searchView;
    private View cityView;

    public F1$H1_ViewBinding(final T target, View source) {
        this.target = target;

        menuView = Utils.findRequiredView(source, R.id.f1_h1_menu, "method 'click_menu'");
        menuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click_menu();
            }
        });
        searchView = Utils.findRequiredView(source, R.id.f1_h1_search, "method 'click_search'");
        searchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click_search();
            }
        });
        cityView = Utils.findRequiredView(source, R.id.f1_h1_city, "method 'click_city'");
        cityView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The tapped view is cast to TextView so that click_city can write the chosen city
                // straight into it.
                target.click_city(Utils.castParam(p0, "doClick", 0, "click_city", 0, TextView.class));
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind() has already run, so a second call throws instead of
        // touching the cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        menuView.setOnClickListener(null);
        menuView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        cityView.setOnClickListener(null);
        cityView = null;

        this.target = null;
    }
}
