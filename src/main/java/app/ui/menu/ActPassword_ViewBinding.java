/*
 * Connects ActPassword to its inflated layout. The constructor assigns the phone, code and two
 * password fields, throwing if any id is missing. It wires debounced clicks on the get-code button
 * to click_get_code and on the submit button to click_start, keeping each button so unbind can
 * detach its listener. unbind clears all of it and throws if it is called twice.
 */
package app.ui.menu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActPassword_ViewBinding<T extends ActPassword> implements Unbinder {
    protected T target;

    private View getCodeView;
    private View startView;

    public ActPassword_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.vPhone = Utils.findRequiredViewAsType(source, R.id.phone_bind_num, "field 'vPhone'", TextView.class);
        target.vCode = Utils.findRequiredViewAsType(source, R.id.phone_bind_code, "field 'vCode'", TextView.class);
        target.vPwd = Utils.findRequiredViewAsType(source, R.id.phone_bind_pwd, "field 'vPwd'", TextView.class);
        target.vPwd2 = Utils.findRequiredViewAsType(source, R.id.phone_bind_pwd2, "field 'vPwd2'", TextView.class);
        // The view local is reused for each button, so each button is stored in its own field
        // before the next lookup replaces view.
        view = Utils.findRequiredView(source, R.id.phone_bind_get_code, "method 'click_get_code'");
        getCodeView = view;
        // Debouncing drops repeat clicks in a burst, so one burst of taps sends one SMS request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click_get_code();
            }
        });
        view = Utils.findRequiredView(source, R.id.phone_bind_start, "method 'click_start'");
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

        target.vPhone = null;
        target.vCode = null;
        target.vPwd = null;
        target.vPwd2 = null;

        // Each listener captures target, so both are detached to release the activity.
        getCodeView.setOnClickListener(null);
        getCodeView = null;

        // Like the code button, the submit button is unhooked before its reference is dropped.
        startView.setOnClickListener(null);
        startView = null;

        this.target = null;
    }
}
