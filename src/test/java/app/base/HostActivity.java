/*
 * A BaseTitleActivity showing only the title bar layout, counting right and centre title clicks so
 * tests can tell which handler a click reached.
 */
package app.base;

import com.chaojiguanjia666.R;

/** Title activity for the base tests: a bare title bar, counting the title clicks. */
public class HostActivity extends BaseTitleActivity
{
    int rightClicks, centerClicks;

    @Override
    protected int getLayoutResId()
    { return R.layout.title_bar; }

    @Override
    protected void onRightClick()
    { rightClicks++; }

    @Override
    protected void onCenterClick()
    { centerClicks++; }
}
