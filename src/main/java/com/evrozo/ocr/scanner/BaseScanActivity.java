/*
 * Abstract scanning screen that picks a landscape or portrait layout, reads the scan mode and
 * option flags from the launching intent, and opens the camera once a preview surface exists,
 * either directly in onResume or later in surfaceCreated. initCamera opens the driver through
 * CameraManager and builds a CaptureHandler, which later calls handleDecodeResult. That records
 * the pending result, beeps and hands it to the subclass's onResultReady. The mode field (1 or 2)
 * is also read by the camera callbacks and the framing-rect code, so the two switch methods
 * reconfigure the engine and clear the cached preview rect when it changes. onPause quits the
 * handler and closes the camera, and onResume builds a new CameraManager each time.
 */
package com.evrozo.ocr.scanner;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.idcard.IdCardType;
import com.idcard.RecognitionEngine;
import com.idcard.RecognitionSetting;
import com.scanner.resources.R;
import com.evrozo.ocr.scanner.camera.CameraManager;
import com.evrozo.ocr.scanner.decode.CaptureHandler;
import com.evrozo.ocr.scanner.decoder.DecodeResult;
import com.evrozo.ocr.scanner.util.ImageUtils;
import com.evrozo.ocr.scanner.view.ScanBoxView;

import java.io.IOException;

/**
 * 接入方依然需要继承此类<p>
 * <p>
 * 例如：
 * <pre>
 *     public class MyScanActivity extends BaseScanActivity {
 *
 *     }
 * </pre>
 * 需要重写以下方法，例如：
 *
 * <pre>
 * 	&#064;Override
 * 	protected ScanBoxView createScanBoxView() {
 * 		return (ScanBoxView) findViewById(R.id.activity_scan_box);
 * 	}
 *
 * 	&#064;Override
 * 	protected SurfaceView getSurfaceView() {
 * 		return (SurfaceView) findViewById(R.id.preview_view);
 * 	}
 *
 * 	&#064;Override
 * 	protected void onResultReady(DecodeResult result, Bitmap source) {
 * 		Intent intent = new Intent();
 * 		setResult(Activity.RESULT_OK, intent);
 * 		finish();
 * 	}
 * 	...
 * </pre>
 */
public abstract class BaseScanActivity extends AppCompatActivity implements
		SurfaceHolder.Callback {
	private static final String TAG = BaseScanActivity.class.getSimpleName();
	// return the scanned Bitmap, 将扫描图片返回给接入调用方
	public static Bitmap scanBitmap = null;
	public static Bitmap resultBitmap = null;

	// 当前是否有预览surface
	private boolean surfaceReady;

	/**
	 * Cleared on every resume and then passed to each new CaptureHandler built by initCamera.
	 */
	private String savePath;

	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private AmbientLightManager ambientLightManager;
	private CameraManager cameraManager;
	private ScanBoxView scanBoxView;
	private CaptureHandler captureHandler;
	/**
	 * Reset to NONE on every resume; the back key only restarts the preview while it is NONE.
	 */
	private DecodeState decodeState;
	/**
	 * Non-null from handleDecodeResult until showScanBox runs. While it is set, the back key
	 * restarts the preview instead of leaving the screen.
	 */
	private DecodeResult pendingResult;
	/**
	 * Read from the intent extra keyed by the class's simple name, and used by both mode-switch
	 * methods.
	 */
	private RecognitionEngine recognitionEngine = null;
	/**
	 * onCreate replaces this default with the intent extra, which is null when the caller sends
	 * none.
	 */
	private IdCardType idCardType = IdCardType.TIDBANK;//default tidbank
	// 扫描工作模式，默认为1
	public int mode = 1;
	// 区域识别参数
	public boolean decodeInRect = false;
	// 识别成功后是否保存图像数据
	public boolean saveToData = false;
	// 是否检查复印件
	public boolean checkCopy = false;
	// 是否抠图
	public boolean matting = false;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Keeps the display awake for the whole time the preview is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// An orientation value of 1, which updateOrientation compares with
		// Configuration.ORIENTATION_PORTRAIT, selects the landscape layout here.
		if (ImageUtils.getOrientation(this) == 1) {
			setContentView(getLandscapeLayout());
		} else {
			setContentView(getPortraitLayout());
		}

		// Stays false until surfaceCreated, so onResume waits for the callback before opening the
		// camera.
		surfaceReady = false;

		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
		ambientLightManager = new AmbientLightManager(this);

        /* 接收外部参数 */
		recognitionEngine = (RecognitionEngine) getIntent().getSerializableExtra(
				RecognitionEngine.class.getSimpleName());
		idCardType = (IdCardType) getIntent().getSerializableExtra(IdCardType.class.getSimpleName());
		// Without a MODE extra the screen keeps mode 1, the preview-decoding mode.
		mode = getIntent().getIntExtra("MODE", mode);
		// 外部判断，如果不传“IS_DECODE_IN_RECT”参数，不会进入采集识别
		// 拍照模式下才读取区域识别参数
		if (mode == 2) {
			// In any other mode decodeInRect keeps its false default.
			decodeInRect = getIntent().getBooleanExtra("IS_DECODE_IN_RECT", false);
		}

		// 拍照模式下默认保存图像数据
		if (mode == 2) {
			// The default depends on mode: mode 2 with no extra saves (true), while mode 1 with no
			// extra does not (false).
			saveToData = getIntent().getBooleanExtra("IS_SAVE_TO_DATA", true);
		} else {
			saveToData = getIntent().getBooleanExtra("IS_SAVE_TO_DATA", false);
		}
		matting = getIntent().getBooleanExtra("IS_MATTING", false);
		// 是否检查复印件
		checkCopy = getIntent().getBooleanExtra("IS_CHECK_COPY", false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A fresh CameraManager is built on every resume, and the scan box gets it before any
		// camera call.
		cameraManager = new CameraManager(this);
		scanBoxView = createScanBoxView();
		scanBoxView.setCameraManager(cameraManager);
		// Clearing the handler makes initCamera build a new one for this resume.
		captureHandler = null;
		pendingResult = null;

		SurfaceHolder surfaceHolder = getSurfaceView().getHolder();
		if (surfaceReady) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// surfaceCreated will then set surfaceReady and call initCamera.
			surfaceHolder.addCallback(this);
		}

		beepManager.start();
		// Started after the camera manager exists, because it receives that manager.
		ambientLightManager.start(cameraManager);

		inactivityTimer.onResume();
		decodeState = DecodeState.NONE;
		savePath = null;
	}

	@Override
	protected void onPause() {
		// The handler is stopped and dropped before the camera closes. onResume sets it to null
		// and initCamera builds a fresh one.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		inactivityTimer.onPause();
		ambientLightManager.stop();
		beepManager.close();
		cameraManager.closeDriver();
		// The callback is only removed when onResume added it. A ready surface keeps it, and
		// onResume then calls initCamera directly.
		if (!surfaceReady) {
			getSurfaceView().getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Only shut down here, since onPause merely pauses it.
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys step the zoom by one level each press. Focus and camera keys are consumed,
		// and back falls through to the default unless a result is pending.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			cameraManager.zoomOut();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			cameraManager.zoomIn();
			break;
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			// Handle these events so they don't launch the Camera app
			break;
		case KeyEvent.KEYCODE_BACK:
			// With decodeState NONE and a result showing, back resumes scanning at once rather
			// than closing. Otherwise control falls through to default.
			if (decodeState == DecodeState.NONE && pendingResult != null) {
				restartPreviewAfterDelay(0L);
				return true;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only logged here. A null holder then makes initCamera throw IllegalStateException.
		if (holder == null) {
			Logger.error("*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// A second surfaceCreated without surfaceDestroyed does nothing. initCamera also returns
		// early if the camera is already open.
		if (!surfaceReady) {
			surfaceReady = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume will then add the callback and wait for a new surface.
		surfaceReady = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Stores the result so the back key can resume scanning, marks activity on the timer, and
	 * beeps before the subclass sees the result.
	 */
	public void handleDecodeResult(DecodeResult pendingResult,
			Bitmap barcode, float scaleFactor) {
		this.pendingResult = pendingResult;
		inactivityTimer.onActivity();
		beepManager.playBeep();
		onResultReady(pendingResult, barcode);
	}

	/**
	 * 指定时间之后让扫描工作继续
	 * @param delayMS 延迟毫秒数
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		// Without a handler, only the scan box is shown again.
		if (captureHandler != null) {
			captureHandler.sendEmptyMessageDelayed(R.id.restart_preview,
					delayMS);
		}
		// Runs at once whatever the delay: the box appears and pendingResult clears before the
		// restart message arrives.
		showScanBox();
	}

	public ScanBoxView getScanBox() {
		return scanBoxView;
	}

	public RecognitionEngine getRecognitionEngine() {
		return recognitionEngine;
	}

	public IdCardType getIdCardType() {
		return idCardType;
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	private void showScanBox() {
		// Clearing pendingResult here means the next back press leaves the screen normally.
		scanBoxView.setVisibility(View.VISIBLE);
		pendingResult = null;
	}

	public void stopScanning() {
		scanBoxView.stopScanning();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Reached from surfaceCreated when the holder is null, which is only logged there.
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// Guards against a second open when both onResume and surfaceCreated reach here.
		if (cameraManager.isOpen()) {
			Logger.warn("initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// The handler is built only after the driver opens successfully.
			if (captureHandler == null) {
				captureHandler = new CaptureHandler(this, savePath,
						cameraManager);
			}
		} catch (IOException ioe) {
			// Every failure, checked or not, ends in the same error dialog.
			Log.w(TAG, ioe);
			showCameraError();
		} catch (RuntimeException e) {
			Logger.error("Unexpected error initializing camera", e);
			showCameraError();
		} catch (Exception e) {
			showCameraError();
		}
	}

	public void showCameraError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.msg_title));
		// The leading spaces indent the first line of the dialog text.
		builder.setMessage(
				"        " + getString(R.string.msg_camera_framework_bug));
		// The same listener class handles both the OK button and cancelling the dialog.
		builder.setPositiveButton(R.string.button_ok,  new CameraErrorListener(this));
		builder.setOnCancelListener(new CameraErrorListener(this));
		builder.show();
	}

	protected void enableTorch() {
		if (cameraManager != null) {
			cameraManager.setTorch(true);
		}
	}

	protected void disableTorch() {
		if (cameraManager != null) {
			cameraManager.setTorch(false);
		}
	}
	
	protected void updateOrientation(){
		// Requests the opposite of the current orientation, so each call toggles between portrait
		// and landscape.
		if (ImageUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
	}

	/**
	 * 外部接口.
	 */
	protected void takePicture() {
		// CameraManager ignores the request while no camera is open. The resulting picture is only
		// forwarded while mode is 2.
		if (cameraManager != null) {
			cameraManager.takePicture();
		}
	}// /可以直接切换模式，就不用在知道返回或按边框等状态来进行设置了.

	protected void switchToDecodeMode() {
		// The check is repeated inside the lock, so two concurrent callers reconfigure only once.
		if (mode != 1) {
			synchronized (this) {
				if (mode != 1) {
					// 需要重新设置
					mode = 1;
					recognitionEngine.setIdCardType(idCardType);
                    // TIDBANK uses recognition mode 0 here and 1 in capture mode; all other card
                    // types use the reverse.
                    if (idCardType == IdCardType.TIDBANK) {
                        recognitionEngine.setParameter(
                                RecognitionSetting.T_SET_RECMODE, 0);
                    } else {
                        recognitionEngine.setParameter(
                                RecognitionSetting.T_SET_RECMODE, 1);
                    }
					// The cached preview rect must be recomputed because mode 1 scales it by the
					// preview resolution rather than the picture resolution.
					getCameraManager().resetFramingRectInPreview();
					Handler captureHandler = getCaptureHandler();
					if (captureHandler != null) {
						// Nudges the capture handler with a decode_failed message after the
						// switch.
						Message.obtain(captureHandler, R.id.decode_failed)
								.sendToTarget();
					}
				}
			}
		}

	}// 切换至身份证捕获模式.

	protected void switchToCaptureMode() {
		if (mode != 2) {
			synchronized (this) {
				if (mode != 2) {
					// 需要重新设置
					mode = 2;
					recognitionEngine.setIdCardType(idCardType);
					if (idCardType == IdCardType.TIDBANK) {
                        recognitionEngine.setParameter(
                                RecognitionSetting.T_SET_RECMODE, 1);
					} else {
						recognitionEngine.setParameter(
								RecognitionSetting.T_SET_RECMODE, 0);
					}
					//必须有此代码，否则手动抠图的尺寸会重用自动的尺寸
					getCameraManager().resetFramingRectInPreview();
					// Runs on the calling thread's looper 300 ms later, clearing the alignment
					// line and redrawing the box.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scanBoxView.setAlignmentLine(0);
							scanBoxView.refresh();
						}
					}, 300);
				}
			}
		}
	}

	/**
	 * 识别成功后回调。主要用于将识别结果返回给调用方
	 *
	 * @param result 识别结果信息
	 * @param barcode 识别图像
	 */
	protected abstract void onResultReady(DecodeResult result, Bitmap barcode);

	/**
	 * 横屏时的Layout
	 */
	protected abstract int getLandscapeLayout();

	/**
	 * 竖屏时的Layout
	 */
	protected abstract int getPortraitLayout();

	/**
	 * 实例化ScanBoxView
	 */
	protected abstract ScanBoxView createScanBoxView();

	/**
	 * 实例化SurfaceView
	 */
	protected abstract SurfaceView getSurfaceView();

}
