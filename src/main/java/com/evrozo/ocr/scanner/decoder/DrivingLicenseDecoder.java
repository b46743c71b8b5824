/*
 * Reads driving-license fields from a camera image through the RecognitionEngine and packs them
 * into a DecodeResult. decode takes a raw NV21 preview frame and re-encodes it as JPEG before
 * decoding it to a bitmap. It reads fields only when the engine's alignment check against the
 * on-screen framing rectangle returns one of four accepted values. takePicture takes already
 * encoded image bytes, can crop them to that rectangle, and reads fields without any alignment
 * check. Both methods load the bitmap into the engine before any status or field query and cast
 * the context to BaseScanActivity, so the caller must pass one.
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

public class DrivingLicenseDecoder implements Recognizer {

	private static final String TAG = DrivingLicenseDecoder.class
			.getSimpleName();

	/**
	 * Shared by both methods and reset to null when each starts, so every early return yields null
	 * rather than a result left from an earlier frame.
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
		// The whole frame, from (0,0) to (width,height), is compressed at quality 100, because
		// BitmapFactory reads encoded formats and cannot take NV21 bytes directly.
		yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel, so a 1280x720 frame needs 1,843,200 bytes instead of
		// 3,686,400 with ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap sourceBitmap = null;

		try {
			sourceBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
					baos.toByteArray().length, options);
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
		// scanRect is read before the bitmap is adjusted, and the same coordinates go to
		// detectAlignment and into the result.
		sourceBitmap = ImageUtils.adjust(sourceBitmap,
				ImageUtils.frameRotation);

		// The loaded bitmap is what detectAlignment, getStatus, checkStatus and getField all work
		// on. A TR_FAIL here returns null at once.
		ResultCode loadRet = engine.loadBitmap(sourceBitmap);
		if (loadRet == ResultCode.TR_FAIL) {
			Logger.log("engine load bitmap faild");
			return result;
		}

		// The alignment value goes to the scan box before it is tested, so the overlay updates on
		// every frame, including frames that go no further.
		int alignLine = engine.detectAlignment(scanRect.left, scanRect.top,
				scanRect.right, scanRect.bottom);
		((BaseScanActivity) context).getScanBox().setAlignmentLine(alignLine);
		Logger.log("finded ret:" + alignLine);
		// Only these four alignment values lead to recognition; any other value skips to release
		// and returns null.
		if (alignLine == 7 || alignLine == 11 || alignLine == 15
				|| alignLine == 13) {
			ResultCode recStatus = engine.getStatus();
			Logger.log("recStatus:" + recStatus);
			// Both the recognition status and the check status must be TR_OK. A null or any other
			// code releases the engine and returns null.
			if (recStatus == null || recStatus != ResultCode.TR_OK) {
				engine.release();
				return result;
			}

			ResultCode checkStatus = engine.checkStatus();
			if (checkStatus == null || checkStatus != ResultCode.TR_OK) {
				engine.release();
				return result;
			}

			String num;

			// num
			num = engine.getField(ResultField.DL_NUM);

			// name
			String p_name = engine.getField(ResultField.DL_NAME);

			// sex
			String sex = engine.getField(ResultField.DL_SEX);

			// country
			String cou = engine.getField(ResultField.DL_COUNTRY);

			// address
			String addr = engine.getField(ResultField.DL_ADDRESS);

			// birthday
			String date = engine.getField(ResultField.DL_BIRTHDAY);

			// issue date
			String issueDate = engine.getField(ResultField.DL_ISSUE_DATE);

			// class
			String drivcode = engine.getField(ResultField.DL_CLASS);

			// valid period from
			String validfrm = engine.getField(ResultField.DL_VALIDFROM);

			// valid period to
			String validto = engine.getField(ResultField.DL_VALIDFOR);

			String extra = engine.getExtra();

			// An empty license number counts as no result here, so such a frame returns null even
			// after a good alignment and status.
			if (num != null && !"".equals(num)) {

				result = new DecodeResult();
				// Only the preview path records the framing rectangle; takePicture leaves it unset.
				result.setRect(new int[] { scanRect.left, scanRect.top,
						scanRect.right, scanRect.bottom });
				result.put(ResultField.DL_NUM, num);
				result.put(ResultField.DL_NAME, p_name);
				result.put(ResultField.DL_SEX, sex);
				result.put(ResultField.DL_COUNTRY, cou);
				result.put(ResultField.DL_ADDRESS, addr);
				result.put(ResultField.DL_BIRTHDAY, date);
				result.put(ResultField.DL_ISSUE_DATE, issueDate);
				result.put(ResultField.DL_CLASS, drivcode);
				result.put(ResultField.DL_VALIDFROM, validfrm);
				result.put(ResultField.DL_VALIDFOR, validto);
				result.setExtra(extra);

				// The adjusted, uncropped bitmap is saved under the name sourceBitmap only when
				// the activity's saveToData flag is set. Either way it then becomes the static
				// BaseScanActivity.scanBitmap.
				if(((BaseScanActivity) context).saveToData){
					// save SourceBitmap
					ImageUtils.save(context, sourceBitmap,
							"sourceBitmap", ImageUtils.ImageFormat.png, 100);	
				}

				// set scan bitmap
				BaseScanActivity.scanBitmap = sourceBitmap;

			}

		}
		// Every path that gets past a successful loadBitmap reaches a release call, whether or not
		// fields were read.
		engine.release();
		return result;
	}

	@Override
	public DecodeResult takePicture(byte[] data, int width, int height,
			Context context, RecognitionEngine engine) {
		// Reset so that a failure below returns null and not a result from the last frame.
		result = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap sourceBitmap = null;

		try {
			// The data must already be an encoded image, since it goes straight to BitmapFactory
			// without the NV21-to-JPEG step that decode uses.
			sourceBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return result;
		}
		sourceBitmap = ImageUtils.adjust(sourceBitmap,
				ImageUtils.frameRotation);
		// With decodeInRect set, the image is cut to the framing rectangle. For a rectangle of
		// (100,200,700,600), the crop starts at x=100, y=200 and is 600 wide by 400 tall.
		boolean bDecodeInRect = ((BaseScanActivity) context).decodeInRect;
		if (bDecodeInRect) {
			// 获取取景框裁剪后的位图
			Rect scanRect = CameraManager.getFramingRectInPreview();
			// A null rectangle keeps the full image. If createBitmap throws, for instance because
			// the rectangle runs past the image edge, the assignment never happens and the
			// uncropped bitmap is used.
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
		// No alignment or checkStatus step here: a TR_OK recognition status alone allows the
		// fields to be read.
		ResultCode recStatus = engine.getStatus();
		if (recStatus != null) {
			if (recStatus == ResultCode.TR_OK) {
				String num;

				// num
				num = engine.getField(ResultField.DL_NUM);

				// name
				String p_name = engine.getField(ResultField.DL_NAME);

				// sex
				String sex = engine.getField(ResultField.DL_SEX);

				// country
				String cou = engine.getField(ResultField.DL_COUNTRY);

				// address
				String addr = engine.getField(ResultField.DL_ADDRESS);

				// birthday
				String date = engine.getField(ResultField.DL_BIRTHDAY);

				// issue date
				String issueDate = engine.getField(ResultField.DL_ISSUE_DATE);

				// class
				String drivcode = engine.getField(ResultField.DL_CLASS);

				// valid period from
				String validfrm = engine.getField(ResultField.DL_VALIDFROM);

				// valid period to
				String validto = engine.getField(ResultField.DL_VALIDFOR);

				String extra = engine.getExtra();

				// Any non-null number, even an empty string, produces a result.
				if (num != null) {

					result = new DecodeResult();
					result.put(ResultField.DL_NUM, num);
					result.put(ResultField.DL_NAME, p_name);
					result.put(ResultField.DL_SEX, sex);
					result.put(ResultField.DL_COUNTRY, cou);
					result.put(ResultField.DL_ADDRESS, addr);
					result.put(ResultField.DL_BIRTHDAY, date);
					result.put(ResultField.DL_ISSUE_DATE, issueDate);
					result.put(ResultField.DL_CLASS, drivcode);
					result.put(ResultField.DL_VALIDFROM, validfrm);
					result.put(ResultField.DL_VALIDFOR, validto);

					result.setExtra(extra);

					// The bitmap that is saved and shared is the cropped one whenever the crop
					// succeeded.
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
		// Reached by every path past a successful loadBitmap, so the engine is released whether or
		// not a result was built.
		engine.release();
		return result;
	}

}
