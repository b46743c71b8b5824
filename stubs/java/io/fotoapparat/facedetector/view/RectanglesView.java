/*
 * Stand-in for Fotoapparat FaceDetector's RectanglesView: draws the boxes it is given (in fractions of
 * the view).
 */
package io.fotoapparat.facedetector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import io.fotoapparat.facedetector.Rectangle;

import java.util.ArrayList;
import java.util.List;

public class RectanglesView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Rectangle> rectangles = new ArrayList<>();

    public RectanglesView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
    }

    /** The stroke width in pixels (0 draws hairlines). */
    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setFaces(List<Rectangle> faces) {
        rectangles = faces == null ? new ArrayList<Rectangle>() : new ArrayList<>(faces);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        for (Rectangle r : rectangles) {
            canvas.drawRect(r.getX() * w, r.getY() * h, (r.getX() + r.getWidth()) * w,
                    (r.getY() + r.getHeight()) * h, paint);
        }
    }
}
