/*
 * Tests pull-to-refresh and pull-up load-more on KmRefreshLayout holding a RecyclerView, by
 * sending synthetic drags and counting listener calls. The layout is measured and laid out at 480
 * by 800 by hand, so touch positions map onto it. A listener that reports refreshOnly gets no
 * load-more calls, and each action fires only once until its finish method is called.
 */
package app.view;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KmRefreshLayoutTest {
    KmRefreshLayout layout;
    /**
     * Counters bumped by the listener; they are fields so the anonymous listener can change them.
     */
    int refreshes, loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new KmRefreshLayout(activity);
        RecyclerView content = new RecyclerView(activity);
        content.setLayoutManager(new LinearLayoutManager(activity));
        layout.addView(content);
        activity.setContentView(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    RefreshListener listener(final boolean refreshOnly) {
        return new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshes++;
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loads++;
            }

            @Override
            public boolean isRefreshOnly() {
                return refreshOnly;
            }
        };
    }

    /**
     * Sends DOWN, then ten MOVE steps 10 ms apart, then UP at 110 ms; drag(100, 500) moves 40
     * pixels per step.
     */
    void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        for (int i = 1; i <= 10; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 240,
                    fromY + (toY - fromY) * i / 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 240, toY, 0));
        // Lets a fling the list started settle, as it would between two gestures.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pullDownRefreshesOnceUntilFinished() {
        layout.setOnRefreshLoadMoreListener(listener(true));

        // A 40-pixel pull is too short to refresh.
        drag(100, 140);
        assertEquals(0, refreshes);
        drag(100, 500);
        // The second full pull comes while the layout is still refreshing, so it adds no call.
        drag(100, 500);
        assertEquals(1, refreshes);
        layout.finishRefresh();
        drag(100, 500);
        assertEquals(2, refreshes);
        assertEquals(0, loads);
    }

    @Test
    public void pullUpLoadsMoreOnlyWhenEnabledAndNotRefreshOnly() {
        layout.setEnableLoadMore(true);
        layout.setOnRefreshLoadMoreListener(listener(true));
        // With a refreshOnly listener the pull-up does nothing, even though load-more is enabled.
        drag(500, 100);
        assertEquals(0, loads);

        layout.setEnableLoadMore(true);
        layout.setOnRefreshLoadMoreListener(listener(false));
        drag(500, 100);
        drag(500, 100);
        assertEquals(1, loads);
        ((RefreshLayout) layout).finishLoadMore();
        drag(500, 100);
        assertEquals(2, loads);
        assertEquals(0, refreshes);
    }
}
