/*
 * Shows a list of items as swipeable pages and keeps a dot row or an "n/N" label in step with the
 * current page. PageAdapter reads the shared images list when it builds each page, using
 * imageLoader to make and fill the page's view. The pager's own change listener updates the
 * indicator before it passes each event to the caller's listener. setImages swaps the list,
 * rebuilds every page and dot, goes back to page 0 and restarts auto play. autoPlayTask posts
 * itself again every 3 s, and only while the view is attached, auto play is on and there are at
 * least two items; touches, attaching and detaching stop and restart it.
 */
package app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chaojiguanjia666.R;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Image banner: one page per item in a ViewPager (R.id.bannerViewPager), with a dot per page in
 * R.id.circleIndicator (or an "n/N" text with style 2), turning every few seconds while auto play
 * is on. Each item goes through the UrlResolver and is loaded with Glide, unless an image loader
 * is set.
 */
public class KmBanner extends FrameLayout {

    /** Turns a banner item into what Glide loads (a URL). */
    public interface UrlResolver {
        Object toImageUrl(Object item);
    }

    /**
     * 3 seconds between automatic page turns.
     */
    static final long AUTO_PLAY_DELAY = 3000L;
    /**
     * The style value that picks the number label over the dots.
     */
    static final int STYLE_NUMBER = 2;

    final ViewPager pager;
    final LinearLayout indicator;
    final TextView numberIndicator;
    /**
     * One dot per item; dot i stands for page i.
     */
    final List<View> dots = new ArrayList<>();

    /**
     * Never null: setImages replaces null with an empty list.
     */
    List<?> images = Collections.emptyList();
    UrlResolver urlResolver;
    OnBannerListener bannerListener;
    /**
     * The caller's listener. It hears each event after this view has updated the indicator.
     */
    ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * On by default, but nothing runs until the view is attached and has at least two items.
     */
    boolean autoPlay = true;

    /**
     * The default loader sends both calls back to this view's public displayImage and
     * createImageView, so overrides of those in a subclass apply. setImageLoader replaces it.
     */
    ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            KmBanner.this.displayImage(context, path, imageView);
        }

        @Override
        public ImageView createImageView(Context context) {
            return KmBanner.this.createImageView(context);
        }
    };

    final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Size is read on every run, so a list swapped by setImages is respected.
            int count = images.size();
            if (count > 1) {
                // Wraps to the first page. Example: 3 items on page 2 gives (2 + 1) % 3 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
                // Reposts itself only after a turn; with fewer than two items the loop stops until
                // startAutoPlay runs again.
                postDelayed(this, AUTO_PLAY_DELAY);
            }
        }
    };

    public KmBanner(Context context) {
        this(context, null);
    }

    public KmBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, used for margins and padding; at density 2 this is 16.
        int dp8 = (int) (8 * getResources().getDisplayMetrics().density);

        pager = new ViewPager(context);
        // The ids let layouts and lookups by R.id find the pager and the dot row.
        pager.setId(R.id.bannerViewPager);
        pager.setAdapter(new PageAdapter());
        // The internal listener drives the indicator whether or not a caller listener is set.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
                if (pageChangeListener != null)
                    pageChangeListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrollStateChanged(state);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setId(R.id.circleIndicator);
        indicator.setGravity(Gravity.CENTER);
        // The dot row sits at the bottom centre, 8 dp above the edge.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp8;
        addView(indicator, lp);

        numberIndicator = new TextView(context);
        numberIndicator.setTextColor(Color.WHITE);
        // Half-transparent black behind the white number text.
        numberIndicator.setBackgroundColor(0x80000000);
        // 8 dp to the sides and 2 dp above and below (dp8 / 4, e.g. 16 / 4 = 4 px).
        numberIndicator.setPadding(dp8, dp8 / 4, dp8, dp8 / 4);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        lp.bottomMargin = lp.rightMargin = dp8;
        addView(numberIndicator, lp);
        // Style 1 shows the dots and hides the number label.
        setBannerStyle(1);
    }

    public List getImages() {
        return images;
    }

    /** Shows one page per item (null shows none), from the first, and restarts auto play. */
    public void setImages(List<?> items) {
        // The list is stored as given, not copied.
        images = items == null ? Collections.emptyList() : items;
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page, including ones
        // already made.
        pager.getAdapter().notifyDataSetChanged();
        // Jumps to the first page without animation.
        pager.setCurrentItem(0, false);

        dots.clear();
        indicator.removeAllViews();
        // Dots are 6 dp wide, with a 3 dp margin on each side.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            // Each dot gets its own drawable, since a StateListDrawable tracks the state of the
            // view it is drawn on.
            dot.setBackground(dotDrawable());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            indicator.addView(dot, lp);
            dots.add(dot);
        }
        // Marks the first dot and sets the label to "1/N".
        showIndicator(0);
        // Like a banner that starts, it reports its first page.
        if (pageChangeListener != null && !images.isEmpty())
            pageChangeListener.onPageSelected(0);
        // Starts the 3 s wait again from now, so auto play begins anew after every change of
        // items.
        startAutoPlay();
    }

    StateListDrawable dotDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        // The selected state is listed first: a StateListDrawable uses the first state set that
        // matches.
        drawable.addState(new int[]{android.R.attr.state_selected},
                oval(ContextCompat.getColor(getContext(), R.color.colorPrimary)));
        // An empty state set matches any state, so it must come last as the fallback light grey.
        drawable.addState(new int[0], oval(Color.LTGRAY));
        return drawable;
    }

    static GradientDrawable oval(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        return shape;
    }

    /**
     * Example: position 0 of 5 items selects dot 0 and shows "1/5".
     */
    void showIndicator(int position) {
        // The dots are kept here, so they still follow the pages after a caller moves them.
        for (int i = 0; i < dots.size(); i++)
            dots.get(i).setSelected(i == position);
        numberIndicator.setText((position + 1) + "/" + images.size());
    }

    public void setUrlResolver(UrlResolver urlResolver) {
        this.urlResolver = urlResolver;
    }

    /** Told the position of a clicked page. */
    public void setOnBannerListener(OnBannerListener listener) {
        bannerListener = listener;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** 2: the page number as "n/N" text; any other style: dots. */
    public void setBannerStyle(int style) {
        // Exactly one of the two indicators is visible at a time.
        indicator.setVisibility(style == STYLE_NUMBER ? GONE : VISIBLE);
        numberIndicator.setVisibility(style == STYLE_NUMBER ? VISIBLE : GONE);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Restarts or cancels the pending turn at once, so the change takes effect without
        // waiting.
        startAutoPlay();
    }

    /** Loads the item, through the UrlResolver, into the image view. */
    public void displayImage(Context context, Object item, ImageView imageView) {
        // With no resolver, the item itself is passed to Glide.
        Object url = urlResolver == null ? item : urlResolver.toImageUrl(item);
        Glide.with(context).load(url).into(imageView);
    }

    public ImageView createImageView(Context context) {
        ImageView view = new ImageView(context);
        // CENTER_CROP fills the page and cuts off what does not fit.
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    void startAutoPlay() {
        // Any pending turn is removed first, so there is never more than one in the queue.
        removeCallbacks(autoPlayTask);
        // Posting is skipped while detached; onAttachedToWindow calls this again once the view is
        // attached.
        if (autoPlay && images.size() > 1 && isAttachedToWindow())
            postDelayed(autoPlayTask, AUTO_PLAY_DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting loop so it doesn't keep running while the view is off screen.
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    /** Auto play waits while a finger is on the banner. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Pauses on down and resumes on up or cancel. The event still goes on to the pager through
        // super.
        if (action == MotionEvent.ACTION_DOWN)
            removeCallbacks(autoPlayTask);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            startAutoPlay();
        return super.dispatchTouchEvent(ev);
    }

    class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A view that is not an ImageView gets no image but is still added and still
            // clickable.
            View view = imageLoader.createImageView(container.getContext());
            if (view instanceof ImageView)
                imageLoader.displayImage(container.getContext(), images.get(position), (ImageView) view);
            // The click reports the position the page was built for.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null)
                        bannerListener.OnBannerClick(position);
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem returned.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are made again whenever the items change.
            return POSITION_NONE;
        }
    }
}
