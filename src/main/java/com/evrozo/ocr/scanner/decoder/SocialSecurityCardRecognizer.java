/*
 * Reads social security card fields with the recognition engine in two modes that write one shared
 * result field. decode converts an NV21 preview frame to JPEG and then to a rotated RGB_565
 * bitmap, and reports the engine's alignment value to the scan box. It reads name, number, short
 * number, period and bank number only for the four accepted alignment values and a TR_OK status.
 * takePicture decodes an encoded still image, optionally crops it to the framing rectangle, and
 * reads the same five fields without alignment detection. Both publish the recognized bitmap
 * through BaseScanActivity.scanBitmap and release the engine once loadBitmap has succeeded.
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
import com.evrozo.ocr.scanner.util.ImageUtils;
import com.evrozo.ocr.scanner.decoder.DecodeResult;
import com.evrozo.ocr.scanner.decoder.Recognizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SocialSecurityCardRecognizer implements Recognizer {

	private final static String TAG = SocialSecurityCardRecognizer.class
			.getSimpleName();

	/**
	 * Overwritten by each call and set to null at its start; a null return means nothing was
	 * recognized.
	 */
	DecodeResult result = null;

	@Override
	public DecodeResult decode(byte[] data, int width, int height,
			Context context, RecognitionEngine engine) {

		result = null;

		/* 1. 得到bitmap */
		YuvImage source = new YuvImage(data, ImageFormat.NV21, width, height,
				null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A 640x480 NV21 frame is 460800 bytes; compressing it at quality 100 gives BitmapFactory
		// an encoded image to decode.
		source.compressToJpeg(new Rect(0, 0, width, height), 100, baos);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
					baos.toByteArray().length, options);
			baos.flush();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return result;
		} catch (IOException e1) {
			e1.printStackTrace();
			return result;
		}

		// Used both as the detection region and as the rect returned with a match.
		Rect frame = CameraManager.getFramingRectInPreview();

		Bitmap img = ImageUtils.adjust(bitmap, ImageUtils.frameRotation);

		/* 2. 先检测定位线 */
		if (engine.loadBitmap(img) == ResultCode.TR_FAIL) {
			Logger.log("engine load bitmap faild");
			return result;
		}
		
		// The value goes to the scan box on every frame, accepted or not.
		int alignment = (engine.detectAlignment(frame.left, frame.top, frame.right, frame.bottom));
		((BaseScanActivity) context).getScanBox().setAlignmentLine(alignment);
		Logger.log("finded ret:" + alignment);

		if (alignment == 15 || alignment == 7 || alignment == 11 || alignment == 13) {		//这些代表找到三根定位线以上
			
			// Captured before checkStatus runs; a TR_FAIL from checkStatus releases the engine and
			// returns null, otherwise this earlier status decides whether fields are read.
			ResultCode recStatus = engine.getStatus();
			Logger.log("recStatus:" + recStatus);
			
			if (engine.checkStatus() == ResultCode.TR_FAIL) {
				Logger.log("status check faild");
				engine.release();
				return result;
			}

			if (recStatus != null && recStatus == ResultCode.TR_OK) {
				String name = engine.getString(ResultField.SSC_NAME);
				String num = engine.getString(ResultField.SSC_NUM);
				String areaNum = engine.getString(ResultField.SSC_SHORTNUM);
				String date = engine.getString(ResultField.SSC_PERIOD);
				String bankNum = engine.getString(ResultField.SSC_BANKNUM);
				String path = engine.getImagePath();
				
				// Either the number or the name is enough here, whereas the passport rule needs
				// both, so one of them may be stored as null.
				if (num != null || name != null) {
					result = new DecodeResult();
					result.setRect(new int[] { frame.left, frame.top, frame.right, frame.bottom });
					result.put(ResultField.SSC_NAME, name);
					result.put(ResultField.SSC_NUM, num);
					result.put(ResultField.SSC_SHORTNUM, areaNum);
					result.put(ResultField.SSC_PERIOD, date);
					result.put(ResultField.SSC_BANKNUM, bankNum);
					result.setRawResult(path);
					
					if (((BaseScanActivity)context).saveToData) {
						ImageUtils.save(context, img, "sourceBitmap", ImageUtils.ImageFormat.png, 100);
					}
					// The static field keeps the last recognized image reachable from the activity
					// after this call returns.
					BaseScanActivity.scanBitmap = img;
				}
			}
		} 
		
		/* 6. 回收内存bitmap */
		engine.release();

		return result;
	}

	/**
	 * Takes an encoded still image rather than NV21 data; there is no alignment step or
	 * checkStatus, and the result carries no rect.
	 */
	@Override
	public DecodeResult takePicture(byte[] data, int width, int height,
			Context context, RecognitionEngine engine) {
	
		result = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					options); //可能失败返回null
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return result;
		}
		
		Bitmap img = ImageUtils.adjust(bitmap, ImageUtils.frameRotation); 

		// With decodeInRect set, a frame of left 50, top 80, right 450, bottom 330 crops to
		// 400x250; an out-of-bounds rectangle makes createBitmap throw and img stays uncropped.
		if (((BaseScanActivity)context).decodeInRect) {
			Rect frame = CameraManager.getFramingRectInPreview();
			if (frame != null) {
				try {
					img = Bitmap.createBitmap(img, frame.left,
							frame.top,
							frame.right - frame.left,
							frame.bottom - frame.top);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if (engine.loadBitmap(img) == ResultCode.TR_FAIL) {
			Logger.log("engine load bitmap faild");
			return result;
		}
		
		ResultCode recStatus = engine.getStatus();
		
		if (recStatus != null && recStatus == ResultCode.TR_OK) {
			
			String name = engine.getString(ResultField.SSC_NAME);
			String num = engine.getString(ResultField.SSC_NUM);
			String areaNum = engine.getString(ResultField.SSC_SHORTNUM);
			String date = engine.getString(ResultField.SSC_PERIOD);
			String bankNum = engine.getString(ResultField.SSC_BANKNUM);
			String path = engine.getImagePath();
			
			// Same either-field rule as decode.
			if (num != null || name != null) {
				result = new DecodeResult();
				result.put(ResultField.SSC_NAME, name);
				result.put(ResultField.SSC_NUM, num);
				result.put(ResultField.SSC_SHORTNUM, areaNum);
				result.put(ResultField.SSC_PERIOD, date);
				result.put(ResultField.SSC_BANKNUM, bankNum);
				result.setRawResult(path);
				
				if (((BaseScanActivity)context).saveToData) {
					ImageUtils.save(context, img, "sourceBitmap", ImageUtils.ImageFormat.png, 100);
				}
				BaseScanActivity.scanBitmap = img;
			}
			
		}
		engine.release();
		
		return result;
	}

}
