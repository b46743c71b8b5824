/*
 * Reads passport fields from a camera image with the recognition engine and packs them into a
 * DecodeResult. decode takes a raw NV21 preview frame and turns it into a rotated bitmap. It then
 * asks the engine to detect alignment inside the on-screen framing rectangle, and reads fields
 * only when an accepted alignment value and a TR_OK status come back. takePicture takes an
 * already-encoded still image, crops it to the framing rectangle if asked, and reads fields
 * without the alignment step. Both methods reset and refill the result field, publish the
 * recognized image through the static BaseScanActivity.scanBitmap, and release the engine before
 * returning once loadBitmap has succeeded.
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

public class PassportRecognizer implements Recognizer {

	private final static String TAG = PassportRecognizer.class.getSimpleName();
	
	/**
	 * Holds the value each method returns; both methods set it to null first, so a null return
	 * means no passport was read, and every call on this instance overwrites it.
	 */
	DecodeResult result = null;
	
    @Override
	public DecodeResult decode(byte[] data, int width, int height, Context context, RecognitionEngine engine) {
    	
		result = null;
		
		// NV21 holds width*height luma bytes plus half as many chroma bytes, so a 640x480 preview
		// frame is 460800 bytes.
		YuvImage source = new YuvImage(data, ImageFormat.NV21, width, height, null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();	
		// Compressing the whole frame at quality 100 gives BitmapFactory an encoded image it can
		// decode; this JPEG step is how the YUV frame becomes a Bitmap.
		source.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4, so a 1280x720 frame takes 1843200 bytes
		// rather than 3686400, lowering the chance of the OutOfMemoryError caught below.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length, options);
			baos.flush();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return result;
		} catch (IOException e1) {
			e1.printStackTrace();
			return result;
		}	
		
		// The framing rectangle is both the region given to alignment detection and the rect
		// stored in a successful result.
		Rect frame = CameraManager.getFramingRectInPreview();	
		// img, the rotated copy, is what the engine reads, what gets saved and what is published
		// to BaseScanActivity.
		Bitmap img = ImageUtils.adjust(bitmap, ImageUtils.frameRotation);
		if (engine.loadBitmap(img) == ResultCode.TR_FAIL) {
			Logger.log("engine load bitmap faild");
			return result;
		}
		// The alignment value is pushed to the scan box on every frame, whether or not it passes
		// the check below, so the overlay updates even for rejected frames.
		int alignment = engine.detectAlignment(frame.left, frame.top, frame.right, frame.bottom);
		((BaseScanActivity) context).getScanBox().setAlignmentLine(alignment);
		Logger.log("finded ret:" + alignment);
		// 这些代表找到三根定位线以上
		if (alignment == 15 || alignment == 7 || alignment == 11
				|| alignment == 13) {
			// Only alignment values 15, 7, 11 and 13 reach this block; any other value skips to
			// the release at the end and returns null.
			ResultCode recStatus = engine.getStatus();
			Logger.log("recStatus:" + recStatus);
			// recStatus was captured before this check and is what the TR_OK test below uses; a
			// TR_FAIL here releases the engine and returns null.
			if (engine.checkStatus() == ResultCode.TR_FAIL) {
				Logger.log("status check faild");
				engine.release();
				return result;
			}
			if (recStatus != null && recStatus == ResultCode.TR_OK) {
				String pasNo = engine.getString(ResultField.PAS_PASNO);
				String name = engine.getString(ResultField.PAS_NAME);
				String sex = engine.getString(ResultField.PAS_SEX);
				String idcardnum = engine.getString(ResultField.PAS_IDCARDNUM);
				String birth = engine.getString(ResultField.PAS_BIRTH);
				String placebirth = engine.getString(ResultField.PAS_PLACE_BIRTH);
				String dateofissue = engine.getString(ResultField.PAS_DATE_ISSUE);
				String dateofexpiry = engine.getString(ResultField.PAS_DATE_EXPIRY);
				String placeofissue = engine.getString(ResultField.PAS_PLACE_ISSUE);
				String nationalityname = engine.getString(ResultField.PAS_NATION_NAME);
				String machinecode = engine.getString(ResultField.PAS_MACHINE_RCODE);
				String originimgpath = engine.getImagePath();
				// A result is built only when both passport number and name are non-null; the
				// other nine fields are stored as the engine returned them, possibly null.
				if (pasNo != null && name != null) {
					result = new DecodeResult();
					// Stored as {left, top, right, bottom}, so callers get the rectangle's
					// corners, not its width and height.
					result.setRect(new int[] { frame.left, frame.top, frame.right, frame.bottom});
					result.put(ResultField.PAS_PASNO, pasNo);
					result.put(ResultField.PAS_NAME, name);
					result.put(ResultField.PAS_SEX, sex);
					result.put(ResultField.PAS_IDCARDNUM, idcardnum);
					result.put(ResultField.PAS_BIRTH, birth);
					result.put(ResultField.PAS_PLACE_BIRTH, placebirth);
					result.put(ResultField.PAS_DATE_ISSUE, dateofissue);
					result.put(ResultField.PAS_DATE_EXPIRY, dateofexpiry);
					result.put(ResultField.PAS_PLACE_ISSUE, placeofissue);
					result.put(ResultField.PAS_NATION_NAME, nationalityname);
					result.put(ResultField.PAS_MACHINE_RCODE, machinecode);
					// The raw result is the engine's image path, not recognized text.
					result.setRawResult(originimgpath);
						
					if (((BaseScanActivity) context).saveToData) {
						ImageUtils.save(context, img, "sourceBitmap", ImageUtils.ImageFormat.png, 100);
					}
					BaseScanActivity.scanBitmap = img;//扫描成功后，将原图赋给BaseScanActivity中的变量
					
				}
			}

		}
		// Reached both after a match and after a rejected frame, so each call that got past
		// loadBitmap releases the engine once.
		engine.release();
		return result;
	}
    

    /**
     * Handles an already-encoded still image, so BitmapFactory decodes data directly with no YUV
     * step; unlike decode it skips alignment detection and checkStatus and stores no rect in the
     * result.
     */
    @Override
	public DecodeResult takePicture(byte[] data, int width, int height, Context context, RecognitionEngine engine) {
		
    	result = null;
    	
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return result;
		}
		Bitmap img = ImageUtils.adjust(bitmap, ImageUtils.frameRotation);
		// context must be a BaseScanActivity, as in decode, or this cast throws
		// ClassCastException.
		if (((BaseScanActivity) context).decodeInRect) {
			Rect frame = CameraManager.getFramingRectInPreview();
			if (frame != null) {
				try {
					// Width is right-left and height bottom-top, so a frame from (100, 200) to
					// (700, 600) gives a 600x400 bitmap; if the rectangle falls outside the image,
					// createBitmap throws and img stays the full rotated image.
					img = Bitmap.createBitmap(img, frame.left, frame.top, frame.right - frame.left, frame.bottom - frame.top);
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
		if (recStatus != null && recStatus == ResultCode.TR_OK ) {
			String pasNo = engine.getString(ResultField.PAS_PASNO);
			String name = engine.getString(ResultField.PAS_NAME);
			String sex = engine.getString(ResultField.PAS_SEX);
			String idcardnum = engine.getString(ResultField.PAS_IDCARDNUM);
			String birth = engine.getString(ResultField.PAS_BIRTH);
			String placebirth = engine.getString(ResultField.PAS_PLACE_BIRTH);
			String dateofissue = engine.getString(ResultField.PAS_DATE_ISSUE);
			String dateofexpiry = engine.getString(ResultField.PAS_DATE_EXPIRY);
			String placeofissue = engine.getString(ResultField.PAS_PLACE_ISSUE);
			String nationalityname = engine.getString(ResultField.PAS_NATION_NAME);
			String machinecode = engine.getString(ResultField.PAS_MACHINE_RCODE);
			
			String originimgpath = engine.getImagePath();
			// Same acceptance rule as decode: both passport number and name must be non-null.
			if (pasNo != null && name != null) {
				result = new DecodeResult();
				result.put(ResultField.PAS_PASNO, pasNo);
				result.put(ResultField.PAS_NAME, name);
				result.put(ResultField.PAS_SEX, sex);
				result.put(ResultField.PAS_IDCARDNUM, idcardnum);
				result.put(ResultField.PAS_BIRTH, birth);
				result.put(ResultField.PAS_PLACE_BIRTH, placebirth);
				result.put(ResultField.PAS_DATE_ISSUE, dateofissue);
				result.put(ResultField.PAS_DATE_EXPIRY, dateofexpiry);
				result.put(ResultField.PAS_PLACE_ISSUE, placeofissue);
				result.put(ResultField.PAS_NATION_NAME, nationalityname);
				result.put(ResultField.PAS_MACHINE_RCODE, machinecode);
				
				result.setRawResult(originimgpath);
				if (((BaseScanActivity) context).saveToData) {
					ImageUtils.save(context, img, "sourceBitmap", ImageUtils.ImageFormat.png, 100);
				}
				BaseScanActivity.scanBitmap = img;
			}
			
		}
		engine.release();
		return result;
		
	}
}
