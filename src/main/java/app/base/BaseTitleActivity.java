/*
 * Activity that binds a TitleBar to the title_bar_root view and routes its three click areas to
 * overridable handlers, with the left one going back by default. setTitle writes the title bar's
 * center text instead of the window title.
 */
package app.base;

import android.os.Bundle;
import android.view.View;

import com.chaojiguanjia666.R;

public class BaseTitleActivity extends BaseActivity
{
    TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has set the layout, so findViewById can reach the title root.
        // Without that root the bar stays unbound.
        initTitleBar();
    }

    public TitleBar getTitleBar()
    {
        if (titleBar == null)
            titleBar = new TitleBar();
        return titleBar;
    }

    public void initTitleBar()
    {
        getTitleBar().bind(findViewById(R.id.title_bar_root));
        titleBar.setLeftClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { onLeftClick(); }
        });
        titleBar.setRightClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { onRightClick(); }
        });
        titleBar.setCenterClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { onCenterClick(); }
        });
    }

    @Override
    public void setTitle(CharSequence title)
    {
        getTitleBar().setCenterText(title);
    }

    protected void onLeftClick()
    {
        //左边为默认返回键
        onBackPressed();
    }


    protected void onCenterClick()
    {}

    protected void onRightClick()
    {}
}
