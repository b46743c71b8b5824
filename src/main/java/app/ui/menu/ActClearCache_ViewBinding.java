/*
 * Connects ActClearCache to its inflated layout. The constructor looks up the size label and the
 * clear button, failing if either id is absent, and sends debounced clicks on the button to
 * click_start. unbind reverses this and may run only once.
 */
package app.ui.menu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActClearCache_ViewBinding<T extends ActClearCache> implements Unbinder {
    protected T target;

    private View startView;

    public ActClearCache_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.vSize = Utils.findRequiredViewAsType(source, R.id.cache_clear_size, "field 'vSize'", TextView.class);
        view = Utils.findRequiredView(source, R.id.cache_clear_start, "method 'click_start'");
        startView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click_start();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.vSize = null;

        // The anonymous listener holds the captured target, so detaching it lets the activity be
        // released even while the button view lives on.
        startView.setOnClickListener(null);
        startView = null;

        this.target = null;
    }
}
