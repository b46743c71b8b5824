package app.ui.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.chaojiguanjia666.R;

import org.robolectric.shadows.ShadowToast;

/** Small steps the menu screen tests share. */
class Screens {
    /** Re-arms ButterKnife's debounced clicks (a static flag a post to the main looper resets). */
    static void resetClicks() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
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
