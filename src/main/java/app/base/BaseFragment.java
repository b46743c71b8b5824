/*
 * Base fragment that inflates its layout, binds views with ButterKnife, and runs onLazyLoad once
 * the view exists and the fragment is visible to the user. With cacheView on, the first inflated
 * view is kept in rootView and returned again by later onCreateView calls. dataLoaded is also
 * kept, so the lazy load runs at most once per instance. With cacheView off, each new view can
 * load again.
 */
package app.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.RxFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class BaseFragment extends RxFragment
{
    /**
     * Defaults to true, which keeps the first root view for reuse when the view is recreated.
     */
    boolean cacheView = true;
    View rootView;
    Unbinder unbinder;
    boolean viewCreated;//view是否已创建
    boolean dataLoaded;//数据是否已加载过
    UiHelper uiHelper;

    public UiHelper getUiHelper()
    {
        // Created on first use with only the fragment, so the helper looks up the activity later.
        return uiHelper == null ? (uiHelper = new UiHelper().init(null, this)) : uiHelper;
    }

    @Override
    public void onDestroy()
    {
        // Any loading dialog is dismissed before the call reaches super.onDestroy().
        if (uiHelper != null)
            uiHelper.dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Uses the same dispatch as the activity: the helper's callbacks run first, and super runs
        // only when no callback claimed the result.
        if (uiHelper == null || !uiHelper.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    public int getLayoutId()
    { return 0; }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        // Inflates when caching is off or nothing is cached yet. A zero layout id yields a null
        // view.
        if (!cacheView || rootView == null)
        {
            int layoutId = getLayoutId();
            if (layoutId != 0)
            { view = inflater.inflate(layoutId, container, false); }
        } else view = rootView;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        rootView = view;
        // getView() returns what onCreateView produced, so the binding targets the same root that
        // was stored.
        bindViews(getView());
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes can arrive before the view exists. tryLoadData ignores them until
        // onViewCreated has run.
        tryLoadData();
    }

    void tryLoadData()
    {
        // Needs a created view, no earlier load, and getUserVisibleHint() to be true.
        if (viewCreated && !dataLoaded && getUserVisibleHint())//懒加载只触发一次
        { dataLoaded = true; onLazyLoad(); }
    }

    public void onLazyLoad()
    {}

    @Override
    public void onDestroyView()
    {
        // With caching on, dataLoaded survives, so a recreated view does not reload. Clearing
        // viewCreated blocks tryLoadData until onViewCreated() runs again.
        if (!cacheView)
        { dataLoaded = false; }
        viewCreated = false;
        super.onDestroyView();
    }

    public void bindViews(View view)
    {
        if (unbinder != null)
            unbinder.unbind();
        unbinder = ButterKnife.bind(this, view);
    }

    public void showToast(CharSequence content)
    { BaseActivity.makeToast(getActivity(), content); }

    public static <V extends View> V inflate(ViewGroup parent, int layoutId)
    { return (V) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false); }
}
