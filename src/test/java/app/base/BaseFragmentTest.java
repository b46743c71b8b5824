/*
 * Checks BaseFragment's lazy loading and view caching inside a HostActivity under Robolectric. Two
 * subclasses count their callbacks. add commits a fragment at once into the activity's content
 * view. recreateView detaches and reattaches the fragment so it goes through view teardown and
 * creation again. Each test compares the counts and the view's identity before and after that
 * cycle.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;
import android.view.View;

import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest
{
    /**
     * Each override calls the superclass first and then counts, so the counts show how often
     * BaseMallFragment itself runs onInit and onActivityCreated.
     */
    public static class MallPage extends BaseMallFragment
    {
        int inits, activityCreated;

        @Override
        public int getLayoutId()
        { return R.layout.title_bar; }

        @Override
        public void onInit()
        { super.onInit(); inits++; }

        @Override
        public void onActivityCreated()
        { super.onActivityCreated(); activityCreated++; }
    }

    public static class Page extends BaseFragment
    {
        int loads;

        @Override
        public int getLayoutId()
        { return R.layout.title_bar; }

        @Override
        public void onLazyLoad()
        { loads++; }
    }

    HostActivity host;

    @Before
    public void setUp()
    { host = Robolectric.buildActivity(HostActivity.class).setup().get(); }

    /**
     * commitNow runs the transaction synchronously, so the lifecycle callbacks have already
     * happened when this returns and the counts can be asserted straight away.
     */
    void add(Fragment fragment)
    { host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow(); }

    void recreateView(Fragment fragment)
    {
        // Detach and attach, each committed at once, destroy and rebuild the view while the
        // fragment instance stays the same.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    @Test
    public void lazyLoadWaitsForTheShownPageAndRunsOnceWhileTheViewIsCached()
    {
        MallPage page = new MallPage();
        // Hidden before it is added, like an off-screen pager page: the activity callback still
        // runs on add, but init waits until the page is shown.
        page.setUserVisibleHint(false);
        add(page);
        assertEquals(0, page.inits);
        assertEquals(1, page.activityCreated);

        page.setUserVisibleHint(true);
        // A second true hint must not init again.
        page.setUserVisibleHint(true);
        assertEquals(1, page.inits);

        View view = page.getView();
        recreateView(page);
        // MallPage leaves cacheView as it is, and the test expects the cached View to come back,
        // so init is not repeated while onActivityCreated counts the second attach.
        assertSame(view, page.getView());
        assertEquals(1, page.inits);
        assertEquals(2, page.activityCreated);
    }

    @Test
    public void withoutViewCachingANewViewLoadsAgain()
    {
        Page page = new Page();
        // Set before add, so every attach builds a new view, and each new view triggers one lazy
        // load: one on add, a second after recreateView.
        page.cacheView = false;
        add(page);
        assertEquals(1, page.loads);

        View view = page.getView();
        recreateView(page);
        assertNotSame(view, page.getView());
        assertEquals(2, page.loads);
    }
}
