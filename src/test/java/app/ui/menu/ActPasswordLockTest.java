/*
 * Exercises the gesture lock screen by feeding synthetic touch strokes to its nine-dot pad and
 * reading the hint text, the latest toast and the pattern stored under the nine_lock preference. A
 * pattern is drawn twice to set it, and a freshly opened screen then switches to verifying. Each
 * test starts with the preference removed, so the screen opens in set mode.
 */
package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;

import app.util.Prefs;

import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActPasswordLockTest {

    @Before
    public void setUp() {
        Prefs.remove("nine_lock");
    }

    /** Draws a stroke through the given dots (1-9, row by row) on the nine-dot pad. */
    static void draw(ActPasswordLock screen, int... dots) {
        View pad = screen.findViewById(R.id.lock_nine);
        // Sends one event per dot plus a final UP that repeats the last dot: for 1,2,3,5,9 the
        // loop runs six times, with DOWN on dot 1, MOVE through 2,3,5,9, then UP on 9.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)] - 1;
            // Aims at the centre of the dot's cell; dot 5 becomes index 4, which is column 1 and
            // row 1, so x is 1.5/3 of the width and y 1.5/3 of the height, the pad's middle.
            float x = (dot % 3 + 0.5f) * pad.getWidth() / 3, y = (dot / 3 + 0.5f) * pad.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, x, y, 0));
        }
    }

    @Test
    public void aPatternIsSetTwiceThenVerified() {
        ActPasswordLock screen = Screens.open(ActPasswordLock.class);
        assertEquals("手势密码", Screens.title(screen));
        assertEquals("设置手势密码", Screens.text(screen, R.id.lock_hint));

        draw(screen, 1, 2, 3, 5, 9);
        assertEquals("确认手势密码", Screens.text(screen, R.id.lock_hint));
        draw(screen, 1, 2, 3, 5, 9);
        assertEquals("设置成功", Screens.toast());
        assertEquals("12359", Prefs.getString("nine_lock", null));

        screen = Screens.open(ActPasswordLock.class);
        assertEquals("验证手势密码", Screens.text(screen, R.id.lock_hint));
        draw(screen, 1, 2, 3, 5, 9);
        assertEquals("验证成功", Screens.toast());
    }

    @Test
    public void shortMismatchedAndWrongPatternsAreRefused() {
        ActPasswordLock screen = Screens.open(ActPasswordLock.class);
        draw(screen, 1, 2, 3);
        assertEquals("至少需要4位", Screens.toast());
        assertEquals("设置手势密码", Screens.text(screen, R.id.lock_hint));

        draw(screen, 7, 4, 1, 2);
        draw(screen, 7, 4, 1, 5);
        assertEquals("两次密码不一致", Screens.toast());
        assertNull(Prefs.getString("nine_lock", null));

        Prefs.putString("nine_lock", "7412");
        screen = Screens.open(ActPasswordLock.class);
        draw(screen, 7, 4, 1, 5);
        assertEquals("密码错误", Screens.toast());
    }
}
