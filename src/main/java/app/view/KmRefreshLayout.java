/*
 * Pull-to-refresh ViewGroup that moves all its children together by setting translationY. A
 * gesture becomes a drag only after it passes the touch slop and only in a direction the content
 * can't scroll; from then on, onInterceptTouchEvent hands it to onTouchEvent. On release, the
 * content's translation is compared with triggerDistance to start a refresh, start a load-more or
 * spring back. state is REFRESHING or LOADING from then until the matching finish call, and
 * canRefresh and canLoadMore refuse new pulls until then.
 */
package app.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Pull-to-refresh container. Children: an optional header first (shown above the content while
 * pulling), then the content. Pulling the content down from its top calls the listener's onRefresh;
 * pulling it up from its end calls onLoadMore when load-more is enabled, and so does scrolling a
 * RecyclerView content to its end when auto load-more is on too. Each runs until finishRefresh() or
 * finishLoadMore(); no new pull starts meanwhile.
 */
public class KmRefreshLayout extends ViewGroup implements RefreshLayout {
    /**
     * IDLE allows a new pull; the other two states mark a running refresh or load-more.
     */
    static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    RefreshListener listener;
    boolean enableLoadMore;
    /**
     * Auto load-more is on by default but also needs enableLoadMore, which starts off.
     */
    boolean enableAutoLoadMore = true;
    int state = IDLE;

    /**
     * The distance a finger can move before the gesture counts as a pull.
     */
    final int touchSlop;
    /** How far the content must be pulled before release starts a refresh or load-more. */
    final int triggerDistance;
    float downY;
    /**
     * pullingDown is fixed when the drag starts and is not changed until the next drag starts.
     */
    boolean dragging, pullingDown;

    public KmRefreshLayout(Context context) {
        this(context, null);
    }

    public KmRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp. At density 3 that is 192 px of offset, or 384 px of finger travel, since the
        // offset is half the travel.
        triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    public void setOnRefreshLoadMoreListener(RefreshListener listener) {
        this.listener = listener;
        // The base RefreshListener reports refresh-only, so setEnableLoadMore(true) has to come
        // after this call to take effect.
        if (listener != null && listener.isRefreshOnly())
            enableLoadMore = false;
    }

    public void finishRefresh() {
        finishRefresh(true);
    }

    /** Ends a running refresh; there is no header text, so success shows no differently. */
    public void finishRefresh(boolean success) {
        // Does nothing unless a refresh is running, so it can't end a load-more.
        if (state == REFRESHING)
            endState();
    }

    @Override
    public void finishLoadMore() {
        // Does nothing unless a load-more is running.
        if (state == LOADING)
            endState();
    }

    View header() {
        // A lone child is the content, and there is then no header.
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    View content() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only RecyclerView children get the scroll hook for auto load-more.
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // dy > 0 is scrolling towards the end. canLoadMore also requires IDLE, so a
                    // running load is not started again. An offset of 0 keeps the list where it
                    // is.
                    if (dy > 0 && enableAutoLoadMore && canLoadMore())
                        startLoadMore(0);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers, for both exact and at-most specs.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        View content = content();
        View header = header();
        // The content fills the inside of the padding exactly.
        if (content != null)
            content.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        // The header picks its own height, up to the layout's height.
        if (header != null)
            measureChild(header, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        View header = header();
        int left = getPaddingLeft(), top = getPaddingTop();
        if (content != null)
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        // The header sits just above the content and comes into view as the content moves down.
        if (header != null)
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
    }

    boolean canRefresh() {
        View content = content();
        // Refresh only when idle and the content is already at its top (it can't scroll up).
        return state == IDLE && content != null && !content.canScrollVertically(-1);
    }

    boolean canLoadMore() {
        View content = content();
        // Load-more only when idle, enabled, and the content can't scroll further down.
        return state == IDLE && enableLoadMore && content != null && !content.canScrollVertically(1);
    }

    /** Takes the gesture from the content once it is a pull the content can't scroll with. */
    boolean startDrag(float y) {
        float dy = y - downY;
        // Example: slop 24 and downY 100; a move to y 130 gives dy 30 > 24, and it is a downward
        // pull if canRefresh holds. Once dragging is set, it stays set until the next down or
        // release.
        if (!dragging && Math.abs(dy) > touchSlop) {
            if (dy > 0 ? canRefresh() : canLoadMore()) {
                dragging = true;
                pullingDown = dy > 0;
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture resets the drag, and the down itself is left for the children.
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Returns true once the move becomes a pull, which takes the rest of the gesture
                // from the child.
                return startDrag(ev.getY());
        }
        // Other actions are taken only while a drag is under way.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down, so the layout tracks the gesture itself.
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev.getY())) {
                    // Half the finger's travel, kept on the side the pull started.
                    float offset = (ev.getY() - downY) / 2;
                    // Example: downY 100 to y 300 gives offset 100 on a down pull. An up pull is
                    // clamped at 0 if the finger comes back past its starting point.
                    setOffset(pullingDown ? Math.max(0, offset) : Math.min(0, offset));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    View content = content();
                    // Reads the content's translation, which setOffset applied to every child
                    // alike.
                    float offset = content == null ? 0 : content.getTranslationY();
                    // Example: trigger 192 px; an offset of 200 on a down pull starts a refresh,
                    // while 150 springs back to 0.
                    if (pullingDown && offset >= triggerDistance) {
                        startRefresh();
                    } else if (!pullingDown && -offset >= triggerDistance) {
                        // Load-more holds the content at minus triggerDistance while the load
                        // runs.
                        startLoadMore(-triggerDistance);
                    } else {
                        setOffset(0);
                    }
                }
                return true;
        }
        // All other actions are consumed as well.
        return true;
    }

    void startRefresh() {
        state = REFRESHING;
        View header = header();
        // Uses the header's laid-out height, or triggerDistance when there is no header or it has
        // no height yet.
        setOffset(header != null && header.getHeight() > 0 ? header.getHeight() : triggerDistance);
        // state is set before the callback, so a finish call made inside onRefresh ends the
        // refresh at once.
        if (listener != null)
            listener.onRefresh(this);
    }

    void startLoadMore(int offset) {
        // As with refresh, the state comes first, so finishLoadMore works from within onLoadMore.
        state = LOADING;
        setOffset(offset);
        if (listener != null)
            listener.onLoadMore(this);
    }

    void endState() {
        state = IDLE;
        setOffset(0);
    }

    void setOffset(float offset) {
        // Moving every child, header included, keeps the header attached above the content.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setTranslationY(offset);
    }
}
