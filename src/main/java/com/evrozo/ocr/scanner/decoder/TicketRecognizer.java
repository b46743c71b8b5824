/*
 * Extracts ticket fields (start and end place, number, time, seat, seat class, price, name and
 * card number) with the recognition engine. decode handles live NV21 preview frames: it converts
 * each to a rotated RGB_565 bitmap and has the engine detect alignment within the framing
 * rectangle. It shows that value on the scan box and reads fields only when the value is one of
 * four accepted codes and the status is TR_OK. takePicture handles an encoded still image, crops
 * it to the framing rectangle when decodeInRect is set, and reads fields straight after loading. A
 * match fills the result field and BaseScanActivity.scanBitmap, and the engine is released before
 * return once loadBitmap has succeeded.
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

public class TicketRecognizer implements Recognizer {

	private final static String TAG = TicketRecognizer.class.getSimpleName();
	
	/**
	 * Written by both methods and reset to null at the start of each, so a rejected frame never
	 * returns the previous ticket; calls on one instance share it.
	 */
	DecodeResult result = null;
	
    @Override
	public DecodeResult decode(byte[] data, int width, int height, Context context, RecognitionEngine engine) {
    	
		result = null;

		/* 1. 得到bitmap */
		YuvImage source = new YuvImage(data, ImageFormat.NV21, width, height,
				null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps JPEG loss to a minimum before the engine reads the image.
		source.compressToJpeg(new Rect(0, 0, width, height), 100, baos);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel, so a 1920x1080 frame needs 4147200 bytes instead of
		// 8294400.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
					baos.toByteArray().length, options);
			// flush declares IOException, which is why that catch exists; either caught error
			// returns null.
			baos.flush();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return result;
		} catch (IOException e1) {
			e1.printStackTrace();
			return result;
		}

		Rect frame = CameraManager.getFramingRectInPreview();
		
		// img, the rotated copy, is what gets loaded, saved and published.
		Bitmap img = ImageUtils.adjust(bitmap, ImageUtils.frameRotation);

		/* 2. 先检测定位线 */
		if (engine.loadBitmap(img) == ResultCode.TR_FAIL) {
			Logger.log("engine load bitmap faild");
			return result;
		}

		// Detection is limited to the framing rectangle; the result reaches the scan box on every
		// frame, even when rejected below.
		int alignment = (engine.detectAlignment(frame.left, frame.top, frame.right, frame.bottom));
		((BaseScanActivity) context).getScanBox().setAlignmentLine(alignment);
		Logger.log("finded ret:" + alignment);

		if (alignment == 15 || alignment == 7 || alignment == 11 || alignment == 13) {		//这些代表找到三根及以上定位线
			// The status is read before checkStatus and used after it; if checkStatus reports
			// TR_FAIL the engine is released and null returned.
			ResultCode recStatus = engine.getStatus();
			Logger.log("recStatus:" + recStatus);
			
			if (engine.checkStatus() == ResultCode.TR_FAIL) {
				Logger.log("status check faild");
				engine.release();
				return result;
			}

			if (recStatus != null && recStatus == ResultCode.TR_OK) {
				
				String startPlace = engine.getString(ResultField.TIC_START);
				String ticketNo = engine.getString(ResultField.TIC_NUM);
				String endPlace = engine.getString(ResultField.TIC_END);
				String outDate = engine.getString(ResultField.TIC_TIME);
				String seat_num = engine.getString(ResultField.TIC_SEAT);
				String name = engine.getString(ResultField.TIC_NAME);
				String price = engine.getString(ResultField.TIC_PRICE);
				String seatClass = engine.getString(ResultField.TIC_SEATCLASS);
				String idCard = engine.getString(ResultField.TIC_CARDNUM);
				String path = engine.getImagePath();

				// A ticket counts as read when either the card number or the name is non-null; the
				// other seven fields are stored as returned, possibly null.
				if (idCard != null || name != null) {
					result = new DecodeResult();
					// Stored as {left, top, right, bottom}, giving callers the framing rectangle's
					// corners rather than its size.
					result.setRect(new int[] { frame.left, frame.top, frame.right, frame.bottom });
					result.put(ResultField.TIC_START, startPlace);
					result.put(ResultField.TIC_NUM, ticketNo);
					result.put(ResultField.TIC_END, endPlace);
					result.put(ResultField.TIC_TIME, outDate);
					result.put(ResultField.TIC_SEAT, seat_num);
					result.put(ResultField.TIC_NAME, name);
					result.put(ResultField.TIC_PRICE, price);			
					result.put(ResultField.TIC_SEATCLASS, seatClass);
					result.put(ResultField.TIC_CARDNUM, idCard);
					result.setRawResult(path);	
					
					if (((BaseScanActivity)context).saveToData) {
						ImageUtils.save(context, img, "sourceBitmap", ImageUtils.ImageFormat.png, 100);
					}
					BaseScanActivity.scanBitmap = img;//识别成功的时候将bitmap传出
				}
			} 
		}
		
		/* 6. 回收内存bitmap */
		engine.release();
		
		return result;
	}

	/**
	 * Mirrors decode for encoded still images: no YUV conversion, no alignment or checkStatus, and
	 * the result has no rect.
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
					options); // 可能失败返回null
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return result;
		}
		Bitmap img = ImageUtils.adjust(bitmap, ImageUtils.frameRotation);

		// Cropping uses width right-left and height bottom-top, so a rectangle from (120, 300) to
		// (1080, 900) gives a 960x600 image; if createBitmap throws, the full rotated image is
		// used.
		if (((BaseScanActivity) context).decodeInRect) {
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
			String startPlace = engine.getString(ResultField.TIC_START);
			String ticketNo = engine.getString(ResultField.TIC_NUM);
			String endPlace = engine.getString(ResultField.TIC_END);
			String outDate = engine.getString(ResultField.TIC_TIME);
			String seat_num = engine.getString(ResultField.TIC_SEAT);
			String name = engine.getString(ResultField.TIC_NAME);
			String price = engine.getString(ResultField.TIC_PRICE);
			String seatClass = engine.getString(ResultField.TIC_SEATCLASS);
			String idCard = engine.getString(ResultField.TIC_CARDNUM);
			String path = engine.getImagePath();

			// Same acceptance rule as decode: card number or name.
			if (idCard != null || name != null) {
				result = new DecodeResult();
			
				result.put(ResultField.TIC_START, startPlace);
				result.put(ResultField.TIC_NUM, ticketNo);
				result.put(ResultField.TIC_END, endPlace);
				result.put(ResultField.TIC_TIME, outDate);
				result.put(ResultField.TIC_SEAT, seat_num);
				result.put(ResultField.TIC_NAME, name);
				result.put(ResultField.TIC_PRICE, price);			
				result.put(ResultField.TIC_SEATCLASS, seatClass);
				result.put(ResultField.TIC_CARDNUM, idCard);
				result.setRawResult(path);
				if (((BaseScanActivity) context).saveToData) {
					ImageUtils.save(context, img, "sourceBitmap",
							ImageUtils.ImageFormat.png, 100);
				}
				BaseScanActivity.scanBitmap = img;
			}
		}
		
		/* 6. 回收内存bitmap */
		engine.release();
		return result;
	}
}
