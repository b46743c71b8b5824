/*
 * Reads the EEP card fields from a camera image with the RecognitionEngine and returns them as a
 * DecodeResult. decode turns an NV21 preview frame into a bitmap by way of JPEG. It reads fields
 * only after the engine's alignment check over the framing rectangle gives one of four accepted
 * values. takePicture decodes encoded image bytes, can crop them to that rectangle, and reads
 * fields with no alignment check. Each method loads the bitmap into the engine before querying it
 * and needs a BaseScanActivity as its context. A successful read sets the static
 * BaseScanActivity.scanBitmap and saves the bitmap when saveToData is on.
 */
package com.evrozo.ocr.scanner.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.idcard.RecognitionEngine;
import com.idcard.ResultCode;
import com.idcard.ResultField;
import com.evrozo.ocr.scanner.BaseScanActivity;
import com.evrozo.ocr.scanner.Logger;
import com.evrozo.ocr.scanner.camera.CameraManager;
import com.evrozo.ocr.scanner.decoder.DecodeResult;
import com.evrozo.ocr.scanner.decoder.Recognizer;
import com.evrozo.ocr.scanner.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EepCardDecoder implements Recognizer {
	private static final String TAG = EepCardDecoder.class.getSimpleName();

	/**
	 * Both methods set this to null on entry, so any early return gives null instead of an earlier
	 * frame's result.
	 */
	DecodeResult result = null;

	@Override
	public DecodeResult decode(byte[] data, int width, int height,
			Context context, RecognitionEngine engine) {
		result = null;

		// convert NV21 to jpeg
		YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height,
				null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The full frame is encoded at quality 100 so that BitmapFactory, which cannot read NV21,
		// can decode it.
		yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 keeps two bytes per pixel, half of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap sourceBitmap = null;

		try {
			sourceBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
					baos.toByteArray().length, options);
			// flush() is declared to throw IOException, hence the catch. Both catches end the call
			// with null.
			baos.flush();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}

		// 取景框在预览中的位置
		Rect scanRect = CameraManager.getFramingRectInPreview();
		// The framing rectangle is taken before the bitmap is adjusted and is used unchanged for
		// alignment and in the result.
		sourceBitmap = ImageUtils.adjust(sourceBitmap,
				ImageUtils.frameRotation);
		// The engine must hold the bitmap before any alignment, status or field call. A TR_FAIL
		// here returns null.
		ResultCode loadRet = engine.loadBitmap(sourceBitmap);
		if (loadRet == ResultCode.TR_FAIL) {
			Logger.log("engine load bitmap faild");
			return result;
		}

		// The scan box receives the alignment value on every frame, before the value is tested.
		int alignLine = engine.detectAlignment(scanRect.left, scanRect.top,
				scanRect.right, scanRect.bottom);
		((BaseScanActivity) context).getScanBox().setAlignmentLine(alignLine);
		Logger.log("finded ret:" + alignLine);
		// Only these four values go on to recognition; anything else goes to release and returns
		// null.
		if (alignLine == 7 || alignLine == 11 || alignLine == 15
				|| alignLine == 13) {
			ResultCode recStatus = engine.getStatus();
			Logger.log("recStatus:" + recStatus);
			// checkStatus is called after getStatus. Only an explicit TR_FAIL stops the call, so a
			// null or any other code goes on to the recognition-status test, which is looser than
			// the driving-license decoder's TR_OK requirement.
			ResultCode checkStatus = engine.checkStatus();
			if (checkStatus == ResultCode.TR_FAIL) {
				Logger.log("status check faild");
				engine.release();
				return result;
			}
			// Fields are read only with a TR_OK recognition status; otherwise the call falls
			// through to release and returns null.
			if (recStatus != null) {
				if (recStatus == ResultCode.TR_OK) {
					// num
					String num = engine.getField(ResultField.EEP_NUM);

					// name
					String p_name = engine.getField(ResultField.EEP_NAME);

					// birthday
					String date = engine.getField(ResultField.EEP_BIRTH);

					// sex
					String sex = engine.getField(ResultField.EEP_SEX);

					// period
					String period = engine.getField(ResultField.EEP_PERIOD);

					// place issue
					String placeIssue = engine
							.getField(ResultField.EEP_PLACE_ISSUE);

					// machine code
					String machine = engine
							.getField(ResultField.EEP_MACHINE_RCODE);

					String extra = engine.getExtra();

					// A non-null number, even an empty one, is enough for a result, and this path
					// also records the framing rectangle in it.
					if (num != null) {
						result = new DecodeResult();
						result.setRect(new int[] { scanRect.left, scanRect.top,
								scanRect.right, scanRect.bottom });
						result.put(ResultField.EEP_NUM, num);
						result.put(ResultField.EEP_NAME, p_name);
						result.put(ResultField.EEP_BIRTH, date);
						result.put(ResultField.EEP_SEX, sex);
						result.put(ResultField.EEP_PERIOD, period);
						result.put(ResultField.EEP_PLACE_ISSUE, placeIssue);
						result.put(ResultField.EEP_MACHINE_RCODE, machine);
						result.setExtra(extra);

						// The adjusted, uncropped frame is saved only when saveToData is set, and
						// it is then shared through the static scanBitmap.
						if(((BaseScanActivity) context).saveToData){
							// save SourceBitmap
							ImageUtils.save(context, sourceBitmap,
									"sourceBitmap", ImageUtils.ImageFormat.png,
									100);
						}

						// set scan bitmap
						BaseScanActivity.scanBitmap = sourceBitmap;

					}
				}
			}
		}
		// Every path past a successful loadBitmap ends with a release call.
		engine.release();
		return result;
	}

	@Override
	public DecodeResult takePicture(byte[] data, int width, int height,
			Context context, RecognitionEngine engine) {
		// Cleared first so a failed picture never returns the previous result.
		result = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap sourceBitmap = null;

		try {
			// The bytes go straight to BitmapFactory, so they must already be an encoded image,
			// not NV21.
			sourceBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return result;
		}

		sourceBitmap = ImageUtils.adjust(sourceBitmap,
				ImageUtils.frameRotation);
		// When decodeInRect is set, the image is cropped to the framing rectangle. For example,
		// (50,80,650,480) gives a 600 by 400 crop starting at (50,80).
		boolean bDecodeInRect = ((BaseScanActivity) context).decodeInRect;
		if (bDecodeInRect) {
			// 获取取景框裁剪后的位图
			Rect scanRect = CameraManager.getFramingRectInPreview();
			// With a null rectangle, or if createBitmap throws because the rectangle does not fit
			// the image, the uncropped bitmap is kept.
			if (scanRect != null) {
				try {
					sourceBitmap = Bitmap.createBitmap(sourceBitmap,
							scanRect.left, scanRect.top, scanRect.right
									- scanRect.left, scanRect.bottom
									- scanRect.top);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		ResultCode loadRet = engine.loadBitmap(sourceBitmap);
		if (loadRet == ResultCode.TR_FAIL) {
			Logger.log("engine load bitmap faild");
			return result;
		}
		// Unlike decode, there is no alignment or checkStatus gate: a TR_OK recognition status
		// alone lets the fields be read.
		ResultCode recStatus = engine.getStatus();
		if (recStatus != null) {
			if (recStatus == ResultCode.TR_OK) {
				// num
				String num = engine.getField(ResultField.EEP_NUM);

				// name
				String p_name = engine.getField(ResultField.EEP_NAME);

				// birthday
				String date = engine.getField(ResultField.EEP_BIRTH);

				// sex
				String sex = engine.getField(ResultField.EEP_SEX);

				// period
				String period = engine.getField(ResultField.EEP_PERIOD);

				// place issue
				String placeIssue = engine
						.getField(ResultField.EEP_PLACE_ISSUE);

				// machine code
				String machine = engine.getField(ResultField.EEP_MACHINE_RCODE);

				String extra = engine.getExtra();

				// The result here has no framing rectangle; any non-null number, empty or not,
				// creates it.
				if (num != null) {
					result = new DecodeResult();
					result.put(ResultField.EEP_NUM, num);
					result.put(ResultField.EEP_NAME, p_name);
					result.put(ResultField.EEP_BIRTH, date);
					result.put(ResultField.EEP_SEX, sex);
					result.put(ResultField.EEP_PERIOD, period);
					result.put(ResultField.EEP_PLACE_ISSUE, placeIssue);
					result.put(ResultField.EEP_MACHINE_RCODE, machine);
					result.setExtra(extra);

					if(((BaseScanActivity) context).saveToData){
						// save SourceBitmap
						ImageUtils.save(context, sourceBitmap,
								"sourceBitmap", ImageUtils.ImageFormat.png,
								100);
					}

					// set scan bitmap
					BaseScanActivity.scanBitmap = sourceBitmap;
				}
			}
		}
		// The engine is released whether or not a result was built.
		engine.release();
		return result;
	}
}
