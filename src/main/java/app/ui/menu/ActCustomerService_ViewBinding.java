/*
 * Connects ActCustomerService to its inflated layout. The constructor assigns the header icon,
 * name and description views, the refresh layout and the chat list, and it throws if any of those
 * ids is missing from the layout. It also routes debounced clicks on the servers button to
 * click_servers. unbind clears the same fields and detaches the listener, and calling it twice
 * throws.
 */
package app.ui.menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.view.KmRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActCustomerService_ViewBinding<T extends ActCustomerService> implements Unbinder {
    protected T target;

    private View serversView;

    public ActCustomerService_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.vServerIcon = Utils.findRequiredViewAsType(source, R.id.customer_server_icon, "field 'vServerIcon'", ImageView.class);
        target.vServerName = Utils.findRequiredViewAsType(source, R.id.customer_server_name, "field 'vServerName'", TextView.class);
        target.vServerDesc = Utils.findRequiredViewAsType(source, R.id.customer_server_desc, "field 'vServerDesc'", TextView.class);
        target.vRefresh = Utils.findRequiredViewAsType(source, R.id.customer_chat_refresh, "field 'vRefresh'", KmRefreshLayout.class);
        // vList must be assigned here, before the activity's onCreate calls setAdapter on it, so
        // the binder has to run before that code.
        target.vList = Utils.findRequiredViewAsType(source, R.id.customer_chat_list, "field 'vList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.customer_servers, "method 'click_servers'");
        serversView = view;
        // A debouncing listener drops rapid repeat clicks, so one burst of taps opens one
        // ServersDialog instead of several.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click_servers();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the view fields keeps the activity from holding onto its view hierarchy after
        // unbind.
        target.vServerIcon = null;
        target.vServerName = null;
        target.vServerDesc = null;
        target.vRefresh = null;
        target.vList = null;

        // The listener captures target, so it is removed here as well; otherwise the button would
        // still reference the activity.
        serversView.setOnClickListener(null);
        serversView = null;

        this.target = null;
    }
}
