/*
 * Static helpers for scanner images: the screen orientation, a shared frame rotation, bitmap
 * rotation, and saving a bitmap to the app's files directory.
 */
package com.evrozo.ocr.scanner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.evrozo.ocr.scanner.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image helpers of the scanner.
 */
public final class ImageUtils {

	/** Image file formats that {@link #save} writes. */
	public enum ImageFormat {
		png
	}

	/**
	 * Degrees that turn a camera frame upright on the screen: 90 in portrait, 0 in landscape.
	 * The camera configuration sets it with the display orientation.
	 */
	public static int frameRotation = 90;

	private ImageUtils() {
	}

	/** The screen orientation, {@link android.content.res.Configuration#ORIENTATION_PORTRAIT} or _LANDSCAPE. */
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/** The bitmap turned clockwise by degrees (so the engine sees it as the screen shows it). */
	public static Bitmap adjust(Bitmap bitmap, int degrees) {
		// Any multiple of 360, 0 included, returns the same bitmap object; any other angle makes a
		// new bitmap.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Filtered rotation; a 640x480 bitmap turned by 90 comes back as 480x640.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Writes the bitmap (when there is one) to the app's files as name.format. */
	public static File save(Context context, Bitmap bitmap, String name, ImageFormat format, int quality) {
		if (bitmap == null) {
			return null;
		}
		// An existing file of the same name is overwritten.
		File file = new File(context.getFilesDir(), name + "." + format.name());
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so Android ignores quality for it.
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
			return file;
		} catch (IOException e) {
			Logger.error("Could not save " + file, e);
			return null;
		} finally {
			if (out != null) {
				try {
					// Closed in finally so that a failed write still releases the stream; an error
					// on close is dropped.
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
