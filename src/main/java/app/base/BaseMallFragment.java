/*
 * Turns the base fragment's lazy load and onActivityCreated(Bundle) into two no-argument hooks
 * that pager pages override.
 */
package app.base;

import android.os.Bundle;

/**
 * Page of the mall home pager. onInit runs once with the lazy load, when the page is shown with its
 * view; onActivityCreated() runs each time the view has been created and bound.
 */
public class BaseMallFragment extends BaseTitleFragment
{
    @Override
    public void onLazyLoad()
    {
        super.onLazyLoad();
        // Runs after the base lazy-load work, so onInit sees whatever state that work sets up.
        onInit();
    }

    public void onInit()
    {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after the super call, when the activity and this fragment's view both exist.
        onActivityCreated();
    }

    public void onActivityCreated()
    {}
}
