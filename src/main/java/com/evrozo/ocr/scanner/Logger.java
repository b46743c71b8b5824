/*
 * Static wrappers that send every message to android.util.Log under one fixed tag. The private
 * constructor keeps the class from being instantiated.
 */
package com.evrozo.ocr.scanner;

import android.util.Log;

/**
 * The scanner's log, under one tag.
 */
public final class Logger {
	/**
	 * Tag for filtering the scanner's messages in logcat.
	 */
	private static final String TAG = "OcrScanner";

	private Logger() {
	}

	/** Recognition trace. */
	public static void log(String msg) {
		// Verbose level, the lowest.
		Log.v(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
