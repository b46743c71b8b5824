/*
 * Splits the view into a 3×3 grid of dots, numbered 0-8 across rows inside the code and 1-9 in the
 * stroke text. Touch events build the shared path buffer and ask for redraws. onDraw reads the
 * same buffer to colour the visited dots, join them in order and, while the finger is down, draw a
 * line from the last dot to the finger.
 */
package app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.chaojiguanjia666.R;

/**
 * Nine-dot gesture pad (act_m_password_lock's lock_nine). A finished stroke is reported as the
 * view's text: the numbers 1-9 of the dots it passed, in order, each dot once (e.g. "1235"), so a
 * TextWatcher receives every drawn pattern. The text itself is never drawn.
 */
public class GestureLockView extends TextView {
    /**
     * Holds the digits '1'-'9' of the visited dots, each at most once, so it is never longer than
     * 9.
     */
    final StringBuilder path = new StringBuilder();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float touchX, touchY;
    boolean drawing;

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp, the width of the joining lines.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /**
     * Column from dot % 3. Example: width 300 gives dot 5 (column 2) a centre at (2 + 0.5) × 100 =
     * 250.
     */
    float centerX(int dot) {
        return (dot % 3 + 0.5f) * getWidth() / 3f;
    }

    /**
     * Row from dot / 3, so dots 0-2 are on the top row.
     */
    float centerY(int dot) {
        return (dot / 3 + 0.5f) * getHeight() / 3f;
    }

    /**
     * Hit radius, a tenth of the shorter side (30 px on a 300 px square). Dots are drawn at half
     * this radius.
     */
    float radius() {
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    /** The dot (0-8) under the point, or -1. */
    int dotAt(float x, float y) {
        for (int dot = 0; dot < 9; dot++) {
            // The first dot in range wins. Centres are a third of the side apart and radii only a
            // tenth, so no point lies within range of two dots.
            if (Math.hypot(x - centerX(dot), y - centerY(dot)) <= radius()) return dot;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // No break after this case: the down point also runs through the move step, so a
            // stroke that begins on a dot records that dot.
            case MotionEvent.ACTION_DOWN:
                path.setLength(0);
                drawing = true;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                int dot = dotAt(touchX, touchY);
                // dot + 1 is a single digit, so indexOf finds an earlier visit and the dot is not
                // added twice.
                if (dot >= 0 && path.indexOf(String.valueOf(dot + 1)) < 0) path.append(dot + 1);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The path is kept after the finger lifts, so the finished pattern stays on screen
                // until the next down.
                drawing = false;
                invalidate();
                // A stroke that touched no dot leaves the text unchanged, so text watchers are not
                // told about it.
                if (path.length() > 0) setText(path.toString());
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                // A cancelled stroke is thrown away and never reported.
                path.setLength(0);
                invalidate();
                return true;
        }
        // Other actions go to TextView's own handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both colours are read on every draw.
        int dotColor = getResources().getColor(R.color.account_lock_dot);
        int lineColor = getResources().getColor(R.color.colorAccent);
        paint.setStyle(Paint.Style.FILL);
        for (int dot = 0; dot < 9; dot++) {
            // Visited dots take the line colour, and all other dots keep the dot colour.
            paint.setColor(path.indexOf(String.valueOf(dot + 1)) < 0 ? dotColor : lineColor);
            canvas.drawCircle(centerX(dot), centerY(dot), radius() / 2, paint);
        }
        paint.setColor(lineColor);
        for (int i = 1; i < path.length(); i++) {
            // Subtracting '1' turns the digits '1'-'9' back into dot indexes 0-8.
            int from = path.charAt(i - 1) - '1', to = path.charAt(i) - '1';
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        // The line to the finger is drawn only while a stroke is under way and has reached a dot.
        if (drawing && path.length() > 0) {
            int last = path.charAt(path.length() - 1) - '1';
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }
}
