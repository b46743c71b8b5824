/*
 * Runs a repeating autofocus loop: each focus request's callback schedules the next one two
 * seconds later on the main looper, and a failed request is retried after the same delay. The
 * stopped flag, set by stop() and cleared by start(), ends the loop, and the synchronized methods
 * keep it consistent with the callback.
 */
package com.evrozo.ocr.scanner.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.evrozo.ocr.scanner.Logger;

/**
 * Keeps the camera focusing while the preview runs: in auto or macro focus mode it asks for a
 * focus every two seconds, from construction until stop().
 */
final class CameraPreview implements Camera.AutoFocusCallback {
	private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

	private final Camera camera;
	private final boolean useAutoFocus;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable focusTask = new Runnable() {
		@Override
		public void run() {
			focus();
		}
	};
	private boolean stopped;

	CameraPreview(Context context, Camera camera) {
		this.camera = camera;
		String focusMode = camera.getParameters().getFocusMode();
		// Decided once from the mode already on the camera, so the focus mode must be set before
		// construction; in any other mode no focus is ever requested.
		useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
				|| Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
		start();
	}

	synchronized void start() {
		stopped = false;
		focus();
	}

	private synchronized void focus() {
		if (useAutoFocus && !stopped) {
			try {
				camera.autoFocus(this);
			} catch (RuntimeException e) {
				Logger.warn("Unexpected exception while focusing: " + e);
				handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
			}
		}
	}

	@Override
	public synchronized void onAutoFocus(boolean success, Camera theCamera) {
		if (!stopped) {
			handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
		}
	}

	synchronized void stop() {
		stopped = true;
		// Drops a queued focus so none runs after stop; a callback that still arrives sees stopped
		// and posts nothing.
		handler.removeCallbacks(focusTask);
		if (useAutoFocus) {
			try {
				camera.cancelAutoFocus();
			} catch (RuntimeException e) {
				Logger.warn("Unexpected exception while cancelling focusing: " + e);
			}
		}
	}
}
