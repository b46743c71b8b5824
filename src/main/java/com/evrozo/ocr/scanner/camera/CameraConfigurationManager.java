/*
 * Picks the camera's preview and picture sizes for the screen and applies them.
 * initFromCameraParameters must run first: it stores the screen size and the two chosen sizes,
 * which setDesiredCameraParameters then writes to the camera and the getters hand out.
 * setDesiredCameraParameters also sets the display orientation and publishes it in
 * ImageUtils.frameRotation for the code that turns frames. The torch methods work on the camera's
 * live parameters and keep no state here.
 */
package com.evrozo.ocr.scanner.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.WindowManager;

import com.evrozo.ocr.scanner.util.ImageUtils;

import java.util.List;

/**
 * Reads the screen size and chooses and sets the camera's preview and picture sizes, its focus
 * mode, display orientation and torch. Screen size is in screen orientation; camera sizes are in
 * camera (landscape) orientation, x the long side.
 */
final class CameraConfigurationManager {
	private final Context context;
	private Point screenResolution;
	private Point previewResolution;
	private Point pictureResolution;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	/** Reads the screen size and picks the camera sizes closest to the screen's shape. */
	void initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point screen = new Point();
		manager.getDefaultDisplay().getSize(screen);
		screenResolution = screen;
		// Long side over short side, so portrait and landscape screens give the same value:
		// 1080x1920 gives 1.78, which matches camera sizes given in landscape.
		float aspect = (float) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
		previewResolution = closest(parameters.getSupportedPreviewSizes(), parameters.getPreviewSize(), aspect);
		pictureResolution = closest(parameters.getSupportedPictureSizes(), parameters.getPictureSize(), aspect);
	}

	// The size whose shape is closest to the aspect, the largest of equal ones.
	private static Point closest(List<Camera.Size> sizes, Camera.Size current, float aspect) {
		// Starts from the camera's current size, which stays unless a listed size is strictly
		// closer in shape, or equally close and larger; with a null list the current size is
		// returned as is.
		Camera.Size best = current;
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				float diff = Math.abs((float) size.width / size.height - aspect);
				float bestDiff = best == null ? Float.MAX_VALUE : Math.abs((float) best.width / best.height - aspect);
				// Example for aspect 1.78: 1280x720 and 1920x1080 both differ by 0, and 1920x1080
				// wins by area; 640x480 differs by 0.44 and loses.
				if (best == null || diff < bestDiff || diff == bestDiff && size.width * size.height > best.width * best.height) {
					best = size;
				}
			}
		}
		return best == null ? null : new Point(best.width, best.height);
	}

	/** Sets the chosen sizes; in safe mode nothing else. Frames are turned to the screen. */
	void setDesiredCameraParameters(Camera camera, boolean safeMode) {
		Camera.Parameters parameters = camera.getParameters();
		if (!safeMode) {
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Auto focus is set only where the camera lists it, and CameraPreview reads this mode
			// to decide whether it runs its focus loop.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}
		parameters.setPreviewSize(previewResolution.x, previewResolution.y);
		parameters.setPictureSize(pictureResolution.x, pictureResolution.y);
		camera.setParameters(parameters);
		// Camera sizes are landscape, so a portrait screen shows the preview turned by 90 degrees
		// and a landscape screen needs no turn.
		int rotation = ImageUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT ? 90 : 0;
		camera.setDisplayOrientation(rotation);
		// Published so that code turning frames and pictures matches what the preview shows.
		ImageUtils.frameRotation = rotation;
	}

	boolean getTorchState(Camera camera) {
		if (camera == null) {
			return false;
		}
		String flashMode = camera.getParameters().getFlashMode();
		return Camera.Parameters.FLASH_MODE_ON.equals(flashMode)
				|| Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode);
	}

	void setTorch(Camera camera, boolean newSetting) {
		Camera.Parameters parameters = camera.getParameters();
		String flashMode = newSetting ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		List<String> flashModes = parameters.getSupportedFlashModes();
		// An unsupported mode is skipped silently: nothing is written, and getTorchState keeps
		// reporting the old state.
		if (flashModes != null && flashModes.contains(flashMode)) {
			parameters.setFlashMode(flashMode);
			camera.setParameters(parameters);
		}
	}

	Point getScreenResolution() {
		return screenResolution;
	}

	Point getPreviewResolution() {
		return previewResolution;
	}

	Point getPictureResolution() {
		return pictureResolution;
	}

	Context getContext() {
		return context;
	}
}
