/*
 * Posts a finish task to a main-looper Handler and pushes it back whenever onActivity is called.
 * onResume starts the count, while onPause and shutdown remove the task, so the screen is never
 * closed while paused.
 */
package com.evrozo.ocr.scanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without a result while it is in front.
 */
public final class InactivityTimer {
	/**
	 * 5 × 60 × 1000 = 300,000 ms.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	/**
	 * Tied to the main looper, so finish() runs on the UI thread whichever thread calls
	 * onActivity.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				Logger.info("Finishing scan screen due to inactivity");
				activity.finish();
			}
		};
	}

	/** Starts the period again. */
	public void onActivity() {
		// The old task is removed first, so only one task is pending at a time.
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void onResume() {
		onActivity();
	}

	public void onPause() {
		handler.removeCallbacks(finishTask);
	}

	public void shutdown() {
		onPause();
	}
}
