/*
 * Opens the device's first back-facing camera and turns a failure to open into a logged error and
 * a null result.
 */
package com.evrozo.ocr.scanner.camera;

import android.hardware.Camera;

import com.evrozo.ocr.scanner.Logger;

/**
 * Opens the back camera.
 */
final class CameraFactory {

	private CameraFactory() {
	}

	/** The first back-facing camera, or null when there is none or it can't be opened. */
	static Camera open() {
		try {
			return Camera.open();
		} catch (RuntimeException e) {
			Logger.error("Camera failed to open", e);
			return null;
		}
	}
}
