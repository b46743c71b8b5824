/*
 * Fragment whose view carries a TitleBar bound to its title_bar_root view. When the subclass gives
 * no layout, a default title bar layout becomes the whole view. setTitle returns the fragment for
 * chaining and works before the view exists, because the bar keeps the text.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chaojiguanjia666.R;

public class BaseTitleFragment extends BaseFragment
{
    TitleBar titleBar;

    public TitleBar getTitleBar()
    {
        if (titleBar == null)
            titleBar = new TitleBar();
        return titleBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null)//base layout
            rootView = inflater.inflate(R.layout.title_bar, container, false);
        View rootTitle = rootView.findViewById(R.id.title_bar_root);
        if (rootTitle != null)
        { getTitleBar().bind(rootTitle); }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    public BaseTitleFragment setTitle(CharSequence title)
    {
        getTitleBar().setCenterText(title);
        return this;
    }
}
