/*
 * Base activity that inflates an optional layout, binds views with ButterKnife whenever content is
 * set, and registers itself with App on create and on destroy. It also hands activity results to a
 * lazily created UiHelper before the framework sees them.
 */
package app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.api.LifecycleActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class BaseActivity extends LifecycleActivity
{
    UiHelper uiHelper;
    Unbinder unbinder;

    public UiHelper getUiHelper()
    {
        // The helper is created on first use with this activity and no fragment.
        return uiHelper == null ? (uiHelper = new UiHelper().init(this, null)) : uiHelper;
    }

    public BaseActivity getActivity()
    { return this; }

    public Context getContext()
    { return this; }

    @Override
    protected void onDestroy()
    {
        // Only a helper that was actually created can hold a loading dialog.
        if (uiHelper != null)
            uiHelper.dismissLoading();
        super.onDestroy();
        App.trackActivity(this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The activity is registered before super.onCreate. It is unregistered only after
        // super.onDestroy.
        App.trackActivity(this, true);
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutResId();
        // Zero means the subclass sets its content itself.
        if (layoutId != 0)
        { setContentView(layoutId); }
    }

    protected int getLayoutResId()
    { return 0; }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The helper's callbacks get the first chance. The framework handler runs only when there
        // is no helper or no callback claimed the request code.
        if (uiHelper == null || !uiHelper.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    { super.onRequestPermissionsResult(requestCode, permissions, grantResults); }

    @Override
    public void setContentView(int layoutResID)
    { setContentView(getLayoutInflater().inflate(layoutResID, null)); }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        handleContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        handleContentView(view);
    }

    public void handleContentView(View view)
    { bindView(view); }

    public void bindView(View view)
    {
        // Releases the previous binding, so a second content view is not bound on top of the
        // first.
        if (unbinder != null)
            unbinder.unbind();
        unbinder = ButterKnife.bind(this, view);
    }

    public void showToast(CharSequence content)
    { BaseActivity.makeToast(getActivity(), content); }

    public static void makeToast(Context context, CharSequence content)
    {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
}
