/*
 * Reads a licence plate number and plate colour using a RecognitionEngine. decode converts an NV21
 * preview frame into a rotated RGB_565 bitmap and reports the alignment code to the scan box
 * without rejecting the frame. It then requires both getStatus and checkStatus to be TR_OK, plus a
 * non-empty number. takePicture decodes already encoded bytes, optionally crops them to the
 * framing rectangle and checks only getStatus. Each call resets the shared result field and
 * publishes the source bitmap through BaseScanActivity.scanBitmap.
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

public class PlateRecognizer implements Recognizer {
    private static final String TAG = PlateRecognizer.class.getSimpleName();
    /**
     * Reset to null at the start of each call, so any path that builds no result returns null.
     */
    DecodeResult result = null;

    @Override
    public DecodeResult decode(byte[] data,int width, int height, Context context, RecognitionEngine engine) {
        result = null;
        YuvImage image = new YuvImage(data, ImageFormat.NV21,
                width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The raw preview bytes reach BitmapFactory by being compressed to a full-frame JPEG at
        // quality 100.
        image.compressToJpeg(new Rect(0, 0, width, height), 100, baos);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap source = null;
        try {
            source = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
                    baos.toByteArray().length, options);
            baos.flush();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
        // This rectangle is used for the alignment check and is copied into the result.
        Rect rect = CameraManager.getFramingRectInPreview();
        source = ImageUtils.adjust(source, ImageUtils.frameRotation);
        ResultCode ret = engine.loadBitmap(source);
        if (ret == ResultCode.TR_FAIL) {
            Logger.log("engine load bitmap faild");
            return result;
        } else {
            // 检查图像扫描是否校准
            int align = engine.detectAlignment(rect.left, rect.top, rect.right, rect.bottom);
            ((BaseScanActivity)context).getScanBox().setAlignmentLine(align);
            Logger.log("finded ret:" + align);
        }
        ResultCode recStatus = engine.getStatus();
        Logger.log("recStatus:" + recStatus);

        if (recStatus != null && recStatus == ResultCode.TR_OK) {
            // 查询当前状态
            ResultCode checkStatus = engine.checkStatus();
            if (checkStatus != null && checkStatus == ResultCode.TR_OK) {
                String num = engine.getString(ResultField.LPR_NUM);
                String plateColor = engine.getString(ResultField.LPR_PLATECOLOR);

                String extra = engine.getExtra();
                // An empty plate number is rejected here. takePicture rejects only null, so ""
                // gives null from decode but a DecodeResult holding "" from takePicture.
                if (num != null && !"".equals(num)) {
                    result = new DecodeResult();
                    result.setRect(new int[]{rect.left, rect.top, rect.right, rect.bottom});
                    result.put(ResultField.LPR_NUM, num);
                    result.put(ResultField.LPR_PLATECOLOR, plateColor);
                    result.setExtra(extra);
                    // Only the source frame is saved; plates have no small image.
                    if (((BaseScanActivity)context).saveToData)
                    ImageUtils.save(context, source, "sourceBitmap", ImageUtils.ImageFormat.png, 100);
                    BaseScanActivity.scanBitmap = source;
                }
            }
        }
        engine.release();
        return result;
    }

    @Override
    public DecodeResult takePicture(byte[] data, int width, int height, Context context, RecognitionEngine engine){
        result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap source = null;
        try {
            source = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return result;
        }
        source = ImageUtils.adjust(source, ImageUtils.frameRotation);
        if (((BaseScanActivity) context).decodeInRect) {
            Rect rect = CameraManager.getFramingRectInPreview();
            if (rect != null) {
                try {
                    // A failed crop is only printed, and the uncropped rotated bitmap goes to the
                    // engine instead of the call returning null.
                    source = Bitmap.createBitmap(source, rect.left, rect.top,
                            rect.right - rect.left, rect.bottom - rect.top);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ResultCode ret = engine.loadBitmap(source);
        if (ret == ResultCode.TR_FAIL) {
            Logger.log("engine load bitmap faild");
            return result;
        }
        ResultCode recStatus = engine.getStatus();
        // This path has no checkStatus step, so a TR_OK from getStatus alone is enough to read
        // fields.
        if (recStatus != null && recStatus == ResultCode.TR_OK) {
            String num = engine.getString(ResultField.LPR_NUM);
            String plateColor = engine.getString(ResultField.LPR_PLATECOLOR);

            String extra = engine.getExtra();
            if (num != null) {
                result = new DecodeResult();
                result.put(ResultField.LPR_NUM, num);
                result.put(ResultField.LPR_PLATECOLOR, plateColor);
                result.setExtra(extra);
                if (((BaseScanActivity) context).saveToData)
                    ImageUtils.save(context, source, "sourceBitmap", ImageUtils.ImageFormat.png, 100);
                BaseScanActivity.scanBitmap = source;
            }
        }
        // The engine is released after the fields are read on every path past a successful
        // loadBitmap.
        engine.release();
        return result;
    }
}
