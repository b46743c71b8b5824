/*
 * Helpers the menu screen tests share for opening a screen, clicking, typing, reading text and
 * toasts, and counting user_changed broadcasts. open resets ButterKnife's click debounce and click
 * drains the main looper, so each test step sees the screen after its click has been fully
 * handled.
 */
package app.ui.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.chaojiguanjia666.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Small steps the menu screen tests share. */
class Screens {
    /** Re-arms ButterKnife's debounced clicks. */
    static void resetClicks() {
        try {
            // The field is static, since it is set with a null target; while it is false the
            // debounced listeners drop clicks, so a flag left false by an earlier click would
            // swallow the next tap.
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T extends Activity> T open(Class<T> screen) {
        resetClicks();
        // setup runs the activity through create, start and resume, so its views exist and are
        // laid out.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Counts the "user_changed" broadcasts that listening screens get. */
    static int[] userChanges() {
        // An array, so the anonymous receiver can bump a value the caller still holds.
        final int[] count = {0};
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0]++;
            }
        }, new IntentFilter("user_changed"));
        return count;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Draining the main looper runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String title(Activity activity) {
        return text(activity, R.id.title_bar_center_text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
