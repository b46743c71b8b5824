/*
 * Paints the scan overlay from CameraManager's static framing rect: four mask bands around the
 * frame, its border, edges highlighted from an alignment bit mask, and a tip text under it.
 * Nothing is drawn until setCameraManager has been called and the rect exists. The setters store a
 * value and call postInvalidate, so the alignment can be updated from a worker thread while onDraw
 * reads the volatile fields on the UI thread. The getters hand CameraManager the frame's size
 * shares.
 */
package com.evrozo.ocr.scanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.evrozo.ocr.scanner.camera.CameraManager;
import com.scanner.resources.R;

/**
 * Draws the card frame over the preview: the area outside it dimmed, its border, the edges the
 * recognizer found aligned, and a tip below it. The frame's size is given here as shares of the
 * screen; CameraManager computes it.
 */
public class ScanBoxView extends View {
	// Edge bits of an alignment result: 15 means all four.
	private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8;
	// Card frame: width in % of the screen width, height in % of that width (ID cards 85.6 x 54 mm).
	private static final int PORTRAIT_RECT_WIDTH = 90, LANDSCAPE_RECT_WIDTH = 60, RECT_HEIGHT = 63;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 3 dp in px, for example 6 px at xhdpi.
	 */
	private final float lineWidth;
	private CameraManager cameraManager;
	private String tipText;
	private volatile int alignmentLine;
	/**
	 * Cleared by stopScanning and never set back here; while it is false, no aligned edge is
	 * drawn.
	 */
	private volatile boolean scanning = true;

	public ScanBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		postInvalidate();
	}

	public void setTipText(String tipText) {
		this.tipText = tipText;
		postInvalidate();
	}

	/** Shows the aligned edges (a bit mask, 0 for none); may be called from the decode thread. */
	public void setAlignmentLine(int alignmentLine) {
		this.alignmentLine = alignmentLine;
		postInvalidate();
	}

	public void clear() {
		setAlignmentLine(0);
	}

	public void refresh() {
		postInvalidate();
	}

	/** Stops showing the alignment. */
	public void stopScanning() {
		scanning = false;
		postInvalidate();
	}

	public int getPortraitRectWidth() {
		return PORTRAIT_RECT_WIDTH;
	}

	public int getPortraitRectHeight() {
		return RECT_HEIGHT;
	}

	public int getLandscapeRectWidth() {
		return LANDSCAPE_RECT_WIDTH;
	}

	public int getLandscapeRectHeight() {
		return RECT_HEIGHT;
	}

	/** Top of the portrait frame in px: the frame sits in the middle of the screen. */
	public int getTopOffset() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The multiplications and divisions run in this order in int math: on a 1080x1920 screen,
		// 1080*90/100 = 972 and 972*63/100 = 612, so the top is (1920-612)/2 = 654.
		int height = metrics.widthPixels * PORTRAIT_RECT_WIDTH / 100 * RECT_HEIGHT / 100;
		// Clamped to 0 when the frame is taller than the screen.
		return Math.max(0, (metrics.heightPixels - height) / 2);
	}

	/** Height in px of a toolbar over the preview: this screen has none. */
	public int getToolbarHeight() {
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = cameraManager == null ? null : CameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.ocr_mask));
		// The four bands do not overlap: full-width strips lie above and below, and the side
		// strips cover only frame.top to frame.bottom, so the mask's alpha is even.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		paint.setColor(getResources().getColor(R.color.ocr_frame));
		canvas.drawRect(frame, paint);
		// Example: 5 (LEFT|RIGHT) draws the two side edges, and 15 draws all four over the border.
		int aligned = scanning ? alignmentLine : 0;
		paint.setColor(getResources().getColor(R.color.ocr_aligned));
		if ((aligned & LEFT) != 0) {
			canvas.drawLine(frame.left, frame.top, frame.left, frame.bottom, paint);
		}
		if ((aligned & TOP) != 0) {
			canvas.drawLine(frame.left, frame.top, frame.right, frame.top, paint);
		}
		if ((aligned & RIGHT) != 0) {
			canvas.drawLine(frame.right, frame.top, frame.right, frame.bottom, paint);
		}
		if ((aligned & BOTTOM) != 0) {
			canvas.drawLine(frame.left, frame.bottom, frame.right, frame.bottom, paint);
		}

		if (tipText != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(R.color.ocr_tip));
			// Centred under the frame, with its baseline two text sizes below the bottom edge.
			canvas.drawText(tipText, frame.centerX(), frame.bottom + paint.getTextSize() * 2, paint);
		}
	}
}
