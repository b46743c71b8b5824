/*
 * Puts a full-screen guide view over an activity's content and removes it on tap or after a delay.
 * One dismiss Runnable removes the view, and it is both posted on a timer and run by the tap. The
 * tap cancels the timer so the Runnable does not run again.
 */
package app.util;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a guide layout over the whole screen of an activity until it is tapped or the delay is up.
 */
public final class GuideOverlay {

    private GuideOverlay() {
    }

    public static void show(FragmentActivity activity, int layoutRes, long delayMs) {
        // The activity's content root, so the guide covers the layout below the title bar area
        // handled by the window.
        final ViewGroup root = activity.findViewById(android.R.id.content);
        // Inflated against the root for its layout params but not attached yet; addView attaches
        // it below.
        final View overlay = LayoutInflater.from(activity).inflate(layoutRes, root, false);
        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                root.removeView(overlay);
            }
        };
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the timed dismiss first, so the view is removed only once.
                root.removeCallbacks(dismiss);
                dismiss.run();
            }
        });
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Posted on the root's handler, so the timed dismiss runs on the main thread after
        // delayMs.
        root.postDelayed(dismiss, delayMs);
    }
}
