/*
 * Runs a card-scanning screen on top of a base scan activity and returns the decoded result to its
 * caller. onCreate configures a shared recognition engine from the launching intent, adds
 * configuration extras to that intent before calling super.onCreate, and then wires the close,
 * torch, scan-mode, capture and rotate controls. When the base class reports a result,
 * onResultReady can write the image as a JPEG to a Uri supplied by the caller. It then returns the
 * decode result and that Uri with RESULT_OK and finishes.
 */
package ocr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.chaojiguanjia666.R;
import com.idcard.RecognitionSetting;
import com.idcard.RecognitionEngine;
import com.idcard.IdCardType;
import com.evrozo.ocr.scanner.view.ScanBoxView;

import java.io.OutputStream;

public class OcrActivity extends com.evrozo.ocr.scanner.BaseScanActivity {
    /**
     * Static, so one engine is shared by every instance of this activity; onCreate re-initialises
     * it and onDestroy shuts it down.
     */
    static RecognitionEngine recognizer = new RecognitionEngine();

    /**
     * Destination read from the caller's "output" extra; when it is null, no image is saved.
     */
    Uri outputUri;
    ScanBoxView scanBoxView;
    SurfaceView previewView;
    View captureButton;
    Dialog tipDialog;

    /**
     * Torch state is tracked only here; it starts false and flips after each tap of the flash
     * button.
     */
    boolean flashOn;

    @Override
    protected int getLandscapeLayout() {
        return R.layout.activity_ocr;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.activity_ocr;
    }

    @Override
    protected ScanBoxView createScanBoxView() {
        // The field is assigned in onCreate after super.onCreate returns, so it is null before
        // that point.
        return scanBoxView;
    }

    @Override
    protected SurfaceView getSurfaceView() {
        return previewView;
    }

    @Override
    protected void onResultReady(com.evrozo.ocr.scanner.decoder.DecodeResult result, Bitmap bitmap) {
        // Falls back to the base class's scanBitmap when the decoder supplied no image.
        if (bitmap == null) {
            bitmap = scanBitmap;
        }

        // Stays null unless the JPEG write completes, so the caller gets no Uri when saving fails
        // or no destination was given.
        Uri output = null;
        if (bitmap != null) {
            if (outputUri != null) {
                OutputStream os = null;
                try {
                    os = getContentResolver().openOutputStream(outputUri);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    os.close();
                    output = outputUri;
                } catch (Throwable e) {
                    // A failed write is only logged; the activity still returns RESULT_OK with the
                    // decode result.
                    e.printStackTrace();
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
            // The bitmap is recycled here, including when it came from scanBitmap, so it must not
            // be used after this point.
            bitmap.recycle();
        }
        Intent data = new Intent();
        // OcrIntent.getResultFrom reads this extra.
        data.putExtra("info", result);
        // The same Uri goes into both the data field and the "output" extra, and both are null
        // when nothing was written.
        data.setData(output).putExtra("output", output);

        setResult(Activity.RESULT_OK, data);
        // The dialog exists only if the capture button was tapped.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recognizer.shutdown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // If no type is given, TUNCERTAIN is used.
        IdCardType ocrType = (IdCardType) intent.getSerializableExtra("type");
        if (ocrType == null) {
            ocrType = IdCardType.TUNCERTAIN;
        }
        // Must run before the type and parameters below are set on the engine.
        recognizer.init(this, recognizer.getStartupKey());
        recognizer.setIdCardType(ocrType);
        // 设置识别模式
        recognizer.setParameter(RecognitionSetting.T_SET_RECMODE, ocrType == IdCardType.TIDBANK ? 0 : 1);
        // 设置是否返回头像
        recognizer.setParameter(RecognitionSetting.T_SET_HEADIMG, 0);

        // 识别结果输出文件
        outputUri = intent.getParcelableExtra("output");

        // The engine, card type and mode flags travel as extras of the launching intent, and they
        // are added before super.onCreate runs.
        intent.putExtra(RecognitionEngine.class.getSimpleName(), recognizer);
        intent.putExtra(IdCardType.class.getSimpleName(), ocrType);
        intent.putExtra("MODE", 1);
        intent.putExtra("IS_DECODE_IN_RECT", false);

        super.onCreate(savedInstanceState);

        previewView = (SurfaceView) findViewById(R.id.ocr_preview);
        scanBoxView = (ScanBoxView) findViewById(R.id.ocr_scan);
        captureButton = findViewById(R.id.ocr_capture);
        View closeButton = findViewById(R.id.ocr_close);
        final CompoundButton flashButton = (CompoundButton) findViewById(R.id.ocr_flash);
        final CompoundButton scanModeButton = (CompoundButton) findViewById(R.id.ocr_scan_mode);
        View rotateButton = findViewById(R.id.ocr_rotate);

        scanBoxView.setTipText("将证件放入框内");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The flash button is hidden when the device reports no camera flash.
        flashButton.setVisibility(hasFlash ? View.VISIBLE : View.GONE);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flashOn starts false, so the first tap calls enableTorch().
                if (flashOn) {
                    disableTorch();
                } else {
                    enableTorch();
                }
                flashOn = !flashOn;
            }
        });
        // The switch starts checked while the capture button starts hidden.
        scanModeButton.setChecked(true);
        scanModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mode comes from the base class. When it is not 1, tapping switches to decode
                // mode and hides the capture button. When it is 1, tapping switches to capture
                // mode and shows the capture button.
                if (mode != 1) {
                    switchToDecodeMode();
                    captureButton.setVisibility(View.GONE);
                } else {
                    switchToCaptureMode();
                    captureButton.setVisibility(View.VISIBLE);
                }
            }
        });
        captureButton.setVisibility(View.GONE);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built once and reused on later taps. onResultReady() dismisses it before finishing.
                if (tipDialog == null) {
                    tipDialog = new Dialog(v.getContext()) {
                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);
                            // getWindow() is checked for null before its background and layout
                            // attributes are changed.
                            if (getWindow() != null) {
                                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                getWindow().getAttributes().gravity = Gravity.CENTER;
                                getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
                            }
                            setContentView(R.layout.tip_dialog);
                        }
                    };
                }
                tipDialog.show();
                // The button is disabled right after a tap, so takePicture cannot be called again;
                // nothing re-enables it because onResultReady finishes the activity.
                captureButton.setEnabled(false);
                takePicture();
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOrientation();
            }
        });
    }
}
