/*
 * Binds ActPasswordLock's hint label and pattern view by id, throwing if either is absent. unbind
 * only nulls the two fields, since there are no listeners to detach, and it throws if called
 * again.
 */
package app.ui.menu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActPasswordLock_ViewBinding<T extends ActPasswordLock> implements Unbinder {
    protected T target;

    public ActPasswordLock_ViewBinding(T target, View source) {
        this.target = target;

        target.tvHint = Utils.findRequiredViewAsType(source, R.id.lock_hint, "field 'tvHint'", TextView.class);
        target.vLock = Utils.findRequiredViewAsType(source, R.id.lock_nine, "field 'vLock'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvHint = null;
        target.vLock = null;

        this.target = null;
    }
}
