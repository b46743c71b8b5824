/*
 * Checks the title bar wiring. A BaseTitleFragment that gets its title and centre click handler
 * before it has a view must apply them once its view is created. A BaseTitleActivity's right and
 * centre texts must each reach only their own click handler.
 */
package app.base;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.chaojiguanjia666.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest
{
    @Test
    public void titleSetBeforeTheViewExistsShowsOnceBound()
    {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // As MallF3BuyList does in its constructor; no own layout, so the plain title bar is used.
        BaseTitleFragment page = new BaseTitleFragment().setTitle("购物车");
        // A one-element array lets the lambda change the count while the captured variable stays
        // effectively final.
        final int[] clicks = {0};
        page.getTitleBar().setCenterClick(v -> clicks[0]++);
        // commitNow creates the view synchronously, so the title set earlier must already be bound
        // when the next line reads it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        TextView center = page.getView().findViewById(R.id.title_bar_center_text);
        assertEquals("购物车", center.getText().toString());
        assertEquals(View.VISIBLE, center.getVisibility());
        center.performClick();
        assertEquals(1, clicks[0]);
        // No left text was ever set here, and the test expects that view to be hidden.
        assertEquals(View.GONE, page.getView().findViewById(R.id.title_bar_left_text).getVisibility());
    }

    @Test
    public void rightAndCentreTextsReachTheirOwnHandlers()
    {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The right text is set first; the click on it must count only in onRightClick and leave
        // centerClicks at 0.
        host.getTitleBar().setRightText("保存");
        host.findViewById(R.id.title_bar_right_text).performClick();
        assertEquals(1, host.rightClicks);
        assertEquals(0, host.centerClicks);

        host.findViewById(R.id.title_bar_center_text).performClick();
        assertEquals(1, host.centerClicks);
    }
}
