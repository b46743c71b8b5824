package com.evrozo.ocr.scanner.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.scanner.resources.R;
import com.evrozo.ocr.scanner.BaseScanActivity;
import com.evrozo.ocr.scanner.Logger;
import com.evrozo.ocr.scanner.util.ImageUtils;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one
 * talking to it. The implementation encapsulates the steps needed to take
 * preview-sized images, which are used for both preview and decoding.
 *
 */
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	/**
	 * Camera, rects, context and configManager are static. They are shared by every CameraManager,
	 * and each constructor call overwrites context and configManager.
	 */
	private static Camera camera;
	private static Rect framingRect;
	private static Rect framingRectInPreview;
	private static Context context;
	private static CameraConfigurationManager configManager;
	private CameraPreview cameraPreview;
	private boolean initialized;
	private boolean previewing;
	private int requestedWidth;
	private int requestedHeight;
	private final PreviewFrameCallback previewCallback;
	private final TakePictureCallback pictureCallback;

	/**
	 * Preview and auto-focus is disabled. The caller must open the camera and
	 * invoke startPreview() / stopPreview().
	 *
	 * @param context
	 *            A service context to be used with
	 *            CameraConfigurationManager.
	 */
	public CameraManager(Context context) {
		CameraManager.context = context;
		configManager = new CameraConfigurationManager(context);
		previewCallback = new PreviewFrameCallback(configManager);
		pictureCallback = new TakePictureCallback(configManager);
	}

	/**
	 * Opens the camera driver and initializes the hardware parameters.
	 *
	 * @param holder
	 *            The surface object which the camera will draw preview frames
	 *            into.
	 * @throws IOException
	 *             Indicates the camera driver failed to open.
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera = camera;
		if (theCamera == null) {
			theCamera = CameraFactory.open();
			if (theCamera == null) {
				throw new IOException();
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);

		// initialized belongs to the instance, so a new CameraManager reads the camera parameters
		// again. A size passed to setManualFramingRect before this point is applied here.
		if (!initialized) {
			initialized = true;
			configManager.initFromCameraParameters(theCamera);
			if (requestedWidth > 0 && requestedHeight > 0) {
				setManualFramingRect(requestedWidth, requestedHeight);
				requestedWidth = 0;
				requestedHeight = 0;
			}
		}

		// The current parameters are saved as a string so they can be restored before retrying in
		// safe mode if the desired ones are rejected.
		Camera.Parameters parameters = theCamera.getParameters();
		String parametersFlattened = parameters == null ? null : parameters
				.flatten(); // Save these, temporarily
		try {
			configManager.setDesiredCameraParameters(theCamera, false);
		} catch (RuntimeException re) {
			// Reset:
			Logger.warn("Camera rejected parameters. Setting only minimal safe-mode parameters");
			Logger.debug("Resetting to saved camera params: "
					+ parametersFlattened);
			if (parametersFlattened != null) {
				parameters = theCamera.getParameters();
				parameters.unflatten(parametersFlattened);
				try {
					theCamera.setParameters(parameters);
					configManager.setDesiredCameraParameters(theCamera, true);
				} catch (RuntimeException re2) {
					// Might as well give up on configuring parameters here.
					Logger.warn("Camera rejected even safe-mode parameters! No configuration");
				}
			}
		}

	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	/**
	 * Closes the camera driver if still in use.
	 */
	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// Make sure to clear these each time we close the camera, so that
			// any scanning rect
			// requested earlier is forgotten.
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	/**
	 * Asks the camera hardware to begin drawing preview frames to the screen.
	 */
	public synchronized void startPreview() {
		Camera theCamera = camera;
		if (theCamera != null && !previewing) {
			theCamera.startPreview();
			previewing = true;
			cameraPreview = new CameraPreview(context, camera);
		}
	}

	/**
	 * Tells the camera to stop drawing preview frames.
	 */
	public synchronized void stopPreview() {
		if (cameraPreview != null) {
			cameraPreview.stop();
			cameraPreview = null;
		}
		if (camera != null && previewing) {
			camera.stopPreview();
			// Clearing the handler keeps a late one-shot frame from being delivered after preview
			// stops.
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * @param newSetting
	 *            if {@code true}, light should be turned on if currently off.
	 *            And vice versa.
	 */
	public synchronized void setTorch(boolean newSetting) {
		if (newSetting != configManager.getTorchState(camera)) {
			if (camera != null) {
				// The CameraPreview helper is paused while the torch changes and then restarted.
				if (cameraPreview != null) {
					cameraPreview.stop();
				}
				configManager.setTorch(camera, newSetting);
				if (cameraPreview != null) {
					cameraPreview.start();
				}
			}
		}
	}

	/**
	 * A single preview frame will be returned to the handler supplied. The data
	 * will arrive as byte[] in the message.obj field, with width and height
	 * encoded as message.arg1 and message.arg2, respectively.
	 *
	 * @param handler
	 *            The handler to send the message to.
	 * @param message
	 *            The what field of the message to be sent.
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		Camera theCamera = camera;
		if (theCamera != null && previewing) {
			// One-shot: each call yields at most one frame. The picture callback also gets this
			// handler, with take_picture as its message.
			previewCallback.setHandler(handler, message);
			pictureCallback.setHandler(handler, R.id.take_picture);
			theCamera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Calculate the framing rect, which the UI should draw to show the user
	 * where to place the barcode. This target helps with alignment as well as
	 * forces the user to hold the device far enough away to ensure the image
	 * will be in focus.
	 *
	 * @return The rectangle to draw on screen in window coordinates.
	 */
	public static synchronized Rect getFramingRect() {
		if (framingRect == null) {
			if (camera == null) {
				return null;
			}
			Point screenResolution = configManager.getScreenResolution();
			if (screenResolution == null) {
				// Called early, before init even finished
				return null;
			}
			// The context must be a BaseScanActivity whose scan box already exists, or these casts
			// fail.
			int portraitRectHeight = ((BaseScanActivity) configManager
					.getContext()).getScanBox().getPortraitRectHeight();
			int portraitRectWidth = ((BaseScanActivity) configManager
					.getContext()).getScanBox().getPortraitRectWidth();

			// 新加二维码框相关数据
			int landscapeRectHeight = ((BaseScanActivity) configManager
					.getContext()).getScanBox().getLandscapeRectHeight();
			int landscapeRectWidth = ((BaseScanActivity) configManager
					.getContext()).getScanBox().getLandscapeRectWidth();

			int width, height;
			int left, top;
			// The width is a share of screen width, clamped to 400..3000. Example: width 1080 with
			// a rect width of 80 gives 864, and a rect height of 60 then gives 864*60/100 = 518.
			if (ImageUtils.getOrientation(configManager.getContext()) == Configuration.ORIENTATION_PORTRAIT) {
				width = findDesiredDimensionInRange(screenResolution.x, 400,
						3000, portraitRectWidth, 100);
				height = width * portraitRectHeight / 100;
				left = (screenResolution.x - width) / 2;
				top = (screenResolution.y - height) / 2;

				// The vertical position comes from the scan box top offset, not from centring.
				top = ((BaseScanActivity) configManager
						.getContext()).getScanBox().getTopOffset();
			} else {
				width = findDesiredDimensionInRange(screenResolution.x, 400,
						3000, landscapeRectWidth, 100);
				height = width * landscapeRectHeight / 100;
				left = (screenResolution.x - width) / 2;
				top = (screenResolution.y - height) / 2;
			}

			framingRect = new Rect(left, top, left + width, top + height);
			Logger.info("Calculated framing rect: " + framingRect);
		}
		return framingRect;
	}

	private static int findDesiredDimensionInRange(int resolution, int hardMin,
			int hardMax, int dim1, int dim2) {
		// Integer math. Example: 1080*30/100 = 324, which is below 400, so 400 is returned.
		int dim = resolution * dim1 / dim2;
		if (dim < hardMin) {
			return hardMin;
		}
		if (dim > hardMax) {
			return hardMax;
		}
		return dim;
	}

	/**
	 * Like {@link #getFramingRect} but coordinates are in terms of the preview
	 * frame, not UI / screen.
	 *
	 */
	public static synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect framingRect = getFramingRect();
			if (framingRect == null) {
				return null;
			}
			Rect rect = new Rect(framingRect);
			Point cameraResolution;
			// The target size follows the mode: preview size in mode 1, picture size otherwise.
			if (((BaseScanActivity) configManager.getContext()).mode == 1) {
				cameraResolution = configManager.getPreviewResolution();
			} else {
				cameraResolution = configManager.getPictureResolution();
			}

			Point screenResolution = configManager.getScreenResolution();
			if (cameraResolution == null || screenResolution == null) {
				// Called early, before init even finished
				return null;
			}

			// Axes are swapped: x scales by camera height over screen width, y by camera width
			// over screen height. Example: screen 1080x1920 and preview 1280x720 give left 108 ->
			// 72 and top 300 -> 200.
			rect.left = rect.left * cameraResolution.y / screenResolution.x;
			rect.right = rect.right * cameraResolution.y / screenResolution.x;
			rect.top = rect.top * cameraResolution.x / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
			// The cache holds this same Rect object, so later in-place edits of rect, including
			// the portrait toolbar shift, change the cached value too.
			framingRectInPreview = rect;

			// 处理Landscape下的数据
			if (ImageUtils.getOrientation(configManager.getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
				// This scales again on top of the swapped mapping above, not from framingRect.
				rect.left = rect.left * cameraResolution.x / screenResolution.y;
				rect.right = rect.right * cameraResolution.x
						/ screenResolution.y;
				rect.top = rect.top * cameraResolution.y / screenResolution.x;
				rect.bottom = rect.bottom * cameraResolution.y
						/ screenResolution.x;

				framingRectInPreview = rect;

				// 屏幕分辨率明显大于相机分辨率时按比例放大
				if (screenResolution.x * screenResolution.y >= cameraResolution.x
						* cameraResolution.y * 1.2f
						&& ((BaseScanActivity) configManager.getContext()).mode == 1) {
					rect.left = rect.left * screenResolution.x / cameraResolution.x;
					rect.right = rect.right * screenResolution.x / cameraResolution.x;
					rect.top = rect.top * screenResolution.y / cameraResolution.y;
					rect.bottom = rect.bottom * screenResolution.y / cameraResolution.y;
					framingRectInPreview = rect;
				}

				if (((BaseScanActivity) configManager.getContext()).mode == 2) {
					// Capture mode in landscape discards the steps above and maps framingRect
					// directly, with unswapped axes, onto the picture size.
					rect = new Rect(framingRect);
					rect.left = rect.left * cameraResolution.x / screenResolution.x;
					rect.right = rect.right * cameraResolution.x / screenResolution.x;
					rect.top = rect.top * cameraResolution.y / screenResolution.y;
					rect.bottom = rect.bottom * cameraResolution.y / screenResolution.y;
					framingRectInPreview = rect;
					Logger.info("framingRectInPreview: Landscape TAKE_MODE");
				}
				Logger.info("framingRectInPreview: Landscape");
			}

			// The rect shifts down by the toolbar height while keeping its size.
			if (ImageUtils.getOrientation(configManager.getContext()) == Configuration.ORIENTATION_PORTRAIT
					&& ((BaseScanActivity) configManager.getContext()).mode == 2) {
                // 计算真实的toolbar高度
				int toolbarheight = ((BaseScanActivity) configManager.getContext()).getScanBox().getToolbarHeight();
				// 图像宽高没变
				rect.top = rect.top+toolbarheight;
				rect.bottom = rect.bottom + toolbarheight;
			}

			Logger.info("Calculated framingRectInPreview rect: "+
							framingRectInPreview);
			Logger.info("cameraResolution: " + cameraResolution);
			Logger.info("screenResolution: " + screenResolution);
		}
		return framingRectInPreview;
	}

	/**
	 * Allows third party apps to specify the scanning rectangle dimensions,
	 * rather than determine them automatically based on screen resolution.
	 *
	 * @param width
	 *            The width in pixels to scan.
	 * @param height
	 *            The height in pixels to scan.
	 */
	public synchronized void setManualFramingRect(int width, int height) {
		// Before openDriver, the size is only stored; openDriver applies it once the screen size
		// is known.
		if (initialized) {
			Point screenResolution = configManager.getScreenResolution();
			// The size is clamped to the screen and centred.
			if (width > screenResolution.x) {
				width = screenResolution.x;
			}
			if (height > screenResolution.y) {
				height = screenResolution.y;
			}
			int leftOffset = (screenResolution.x - width) / 2;
			int topOffset = (screenResolution.y - height) / 2;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width,
					topOffset + height);
			Logger.info("Calculated manual framing rect: " + framingRect);
			// Cleared so the preview rect is rebuilt from the new screen rect.
			framingRectInPreview = null;
		} else {
			requestedWidth = width;
			requestedHeight = height;
		}
	}

	// /执行ZOOMOUT操作，缩小取景框.
	public void zoomOut() {
		if (camera != null && camera.getParameters().isZoomSupported()) {
			Camera.Parameters parameters = camera.getParameters();
			// Zoom moves one step per key press and stays within 0..getMaxZoom().
			if (parameters.getZoom() > 0) {
				parameters.setZoom(parameters.getZoom() - 1);
				camera.setParameters(parameters);
			}
		}
	}

	// .执行ZOOMIN的操作。放大取景框.
	public void zoomIn() {
		if (camera != null && camera.getParameters().isZoomSupported()) {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getZoom() < parameters.getMaxZoom()) {
				parameters.setZoom(parameters.getZoom() + 1);
				camera.setParameters(parameters);
			}
		}
	}

	// /执行拍摄照片.
	public synchronized void takePicture() {
		if (camera != null) {
			// Only the JPEG callback is set. The bytes reach the handler set in
			// requestPreviewFrame, or are only logged if none is set.
			camera.takePicture(null, null, pictureCallback);
		}
	}

	// /模式发生特殊变化时，需要重置缓存框(即reset framingRectInPreview)：见切换模式时到reset操作.
	public void resetFramingRectInPreview() {
		// Only the preview rect is cleared. The screen framing rect is kept.
		framingRectInPreview = null;
	}

}
