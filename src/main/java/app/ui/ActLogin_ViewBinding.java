/*
 * Connects an ActLogin's layout to its fields and click handlers. The constructor finds the phone
 * and password inputs and the remember checkbox inside source and stores them on the target. It
 * then gives five views click listeners that forward to the target's click_ methods. Those five
 * views are kept in fields so that unbind can detach their listeners later. unbind may run only
 * once after construction; a second call finds target null and throws.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chaojiguanjia666.R;

public class ActLogin_ViewBinding<T extends ActLogin> implements Unbinder {
	protected T target;

	/**
	 * These views are kept only so unbind can clear the listener set on each one, because the
	 * target has no field for them.
	 */
	private View versionView;
	private View agreeView;
	private View findPwdView;
	private View startView;
	private View wxView;

	public ActLogin_ViewBinding(final T target, View source) {
		this.target = target;

		// findRequiredViewAsType throws when the id is missing or the view has another type, so a
		// layout without any of these views fails here during construction.
		target.vPhone = Utils.findRequiredViewAsType(source, R.id.login_input_phone, "field 'vPhone'", EditText.class);
		target.vPwd = Utils.findRequiredViewAsType(source, R.id.login_input_pwd, "", EditText.class);
		target.vRemember = Utils.findRequiredViewAsType(source, R.id.login_remember_pwd, "field 'vRemember'", CheckBox.class);
		View view;
		view = Utils.findRequiredView(source, R.id.login_version, "method 'click_login_version'");
		versionView = view;
		// DebouncingOnClickListener drops clicks that arrive before the main thread has finished
		// handling an earlier one, so a fast double tap reaches the handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.click_login_version();
			}
		});
		view = Utils.findRequiredView(source, R.id.login_agree, "method 'click_login_agree'");
		agreeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.click_login_agree();
			}
		});
		view = Utils.findRequiredView(source, R.id.login_find_pwd, "method 'click_find_pwd'");
		findPwdView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.click_find_pwd();
			}
		});
		view = Utils.findRequiredView(source, R.id.login_start, "method 'click_login_start'");
		startView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.click_login_start();
			}
		});
		view = Utils.findRequiredView(source, R.id.login_wx, "method 'click_login_wx'");
		wxView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.click_login_wx();
			}
		});
	}

	@Override
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.vPhone = null;
		target.vPwd = null;
		target.vRemember = null;

		// Each listener holds the target, so listeners are removed before the view fields are
		// nulled, letting the views and the activity be collected separately.
		versionView.setOnClickListener(null);
		versionView = null;
		agreeView.setOnClickListener(null);
		agreeView = null;
		findPwdView.setOnClickListener(null);
		findPwdView = null;
		startView.setOnClickListener(null);
		startView = null;
		wxView.setOnClickListener(null);
		wxView = null;

		this.target = null;
	}
}
