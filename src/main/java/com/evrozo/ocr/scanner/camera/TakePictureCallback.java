/*
 * Delivers a captured still picture to a Handler stored by setHandler, but only while the
 * activity's mode is 2. onPictureTaken sends the bytes with the picture resolution as arg1 and
 * arg2. It clears the handler so each arming delivers one picture, then stops the camera preview
 * and hides the scan box.
 */
package com.evrozo.ocr.scanner.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evrozo.ocr.scanner.BaseScanActivity;
import com.evrozo.ocr.scanner.Logger;

final class TakePictureCallback implements Camera.PictureCallback {
	private static final String TAG = TakePictureCallback.class.getSimpleName();
	private final CameraConfigurationManager configManager;
	private Handler handler;
	private int message;

	TakePictureCallback(CameraConfigurationManager configManager) {
		this.configManager = configManager;
	}

	void setHandler(Handler pictureHandler, int pictureMessage) {
		this.handler = pictureHandler;
		this.message = pictureMessage;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The sizes sent come from the configured picture resolution, not from the JPEG data
		// itself.
		Point picResolution = configManager.getPictureResolution();
		Handler thePictureHandler = handler;
		if (picResolution != null && thePictureHandler != null
				&& 2 == ((BaseScanActivity) configManager.getContext()).mode) {
            // 获取图像的宽高
			Message message = thePictureHandler.obtainMessage(this.message,
					picResolution.x, picResolution.y, data);
			message.sendToTarget();
			// One picture per arming; requestPreviewFrame sets the handler again.
			handler = null;
			((BaseScanActivity) configManager.getContext()).getCameraManager()
					.stopPreview();
			((BaseScanActivity) configManager.getContext()).getScanBox()
					.setVisibility(View.GONE);
		} else {
			// Reached in mode 1, before arming, or before the picture resolution is known.
			Logger.debug("Enter picture callback onPictureTaken(),but handler is null"
					+ " or picResolution is null or no takeMode");
		}
	}

}
