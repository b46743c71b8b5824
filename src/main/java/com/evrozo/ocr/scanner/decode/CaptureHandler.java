/*
 * Drives the scan loop on the thread that created it. The constructor starts the decode thread and
 * the preview and asks for one frame; a failed decode asks for the next frame, and a success goes
 * to the activity. quit() ends the loop in reverse: first the preview, then the decode thread,
 * then pending results.
 */
package com.evrozo.ocr.scanner.decode;

import android.os.Handler;
import android.os.Message;

import com.evrozo.ocr.scanner.BaseScanActivity;
import com.evrozo.ocr.scanner.camera.CameraManager;
import com.evrozo.ocr.scanner.decoder.DecodeResult;
import com.evrozo.ocr.scanner.handler.DecodeThread;

/**
 * Runs the scan on the main thread: starts the decode thread and the preview, asks for one frame
 * at a time, and hands a recognized card to the activity.
 */
public final class CaptureHandler extends Handler {

	private final BaseScanActivity activity;
	private final CameraManager cameraManager;
	private final DecodeThread decodeThread;

	public CaptureHandler(BaseScanActivity activity, String savePath, CameraManager cameraManager) {
		this.activity = activity;
		this.cameraManager = cameraManager;
		decodeThread = new DecodeThread(activity);
		decodeThread.start();
		cameraManager.startPreview();
		// Blocks until the decode thread has built its handler, since requestFrame hands that
		// handler to the camera.
		requestFrame();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == com.ocr.sdk.R.id.decode_succeeded) {
			// A picture that held no card arrives with a null result and still ends the scan.
			activity.handleDecodeResult((DecodeResult) message.obj, null, 1.0f);
		} else if (message.what == com.ocr.sdk.R.id.decode_failed) {
			// Only one frame is in flight: the next is asked for only after the last one is
			// answered.
			requestFrame();
		} else if (message.what == com.scanner.resources.R.id.restart_preview) {
			cameraManager.startPreview();
			requestFrame();
		}
	}

	private void requestFrame() {
		cameraManager.requestPreviewFrame(decodeThread.getHandler(), com.ocr.sdk.R.id.decode);
	}

	/** Stops the preview and the decode thread; results still on their way are dropped. */
	public void quit() {
		cameraManager.stopPreview();
		Message.obtain(decodeThread.getHandler(), com.ocr.sdk.R.id.quit).sendToTarget();
		try {
			// Waits at most half a second for the decode thread to end; after that, quit goes on
			// regardless.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(com.ocr.sdk.R.id.decode_succeeded);
		removeMessages(com.ocr.sdk.R.id.decode_failed);
	}
}
