/*
 * Forwards one camera preview frame to a Handler. setHandler stores the target and the message
 * code. onPreviewFrame then sends the frame bytes, with the preview width and height as arg1 and
 * arg2. The handler is then dropped, so later frames are ignored until it is armed again. Frames
 * are only forwarded while the activity's mode is 1.
 */
package com.evrozo.ocr.scanner.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.evrozo.ocr.scanner.BaseScanActivity;
import com.evrozo.ocr.scanner.Logger;

final class PreviewFrameCallback implements Camera.PreviewCallback {
	private static final String TAG = PreviewFrameCallback.class.getSimpleName();
	private final CameraConfigurationManager configManager;
	private Handler handler;
	private int message;

	PreviewFrameCallback(CameraConfigurationManager configManager) {
		this.configManager = configManager;
	}

	void setHandler(Handler previewHandler, int previewMessage) {
		this.handler = previewHandler;
		this.message = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Sizes come from the configured preview resolution, not from the data array.
		Point cameraResolution = configManager.getPreviewResolution();
		Handler thePreviewHandler = handler;
		if (cameraResolution != null && thePreviewHandler != null
				&& 1 == ((BaseScanActivity) configManager.getContext()).mode) {
			Message message = thePreviewHandler.obtainMessage(this.message,
					cameraResolution.x, cameraResolution.y, data);
			message.sendToTarget();
			// Makes delivery one-shot, so requestPreviewFrame must re-arm the callback before each
			// frame.
			handler = null;
		} else {
			Logger.debug("Enter preview callback onPreviewFrame(),but handler is null"
					+ " or preResolution is null or no scanMode");
		}

	}
}
