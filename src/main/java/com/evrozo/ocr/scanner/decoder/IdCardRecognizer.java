/*
 * Turns camera data into ID card fields using a RecognitionEngine. decode takes an NV21 preview
 * frame, re-encodes it to JPEG, decodes it to an RGB_565 bitmap and rotates it. It loads that
 * bitmap into the engine and continues only if the framing-rectangle alignment check passes.
 * takePicture takes already encoded image bytes, may crop them to the framing rectangle, and skips
 * the alignment gate. Both paths read the same fields into a DecodeResult, publish the bitmaps
 * through BaseScanActivity's static fields and release the engine. Each path casts the Context to
 * BaseScanActivity, so it must be one.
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
import com.idcard.RecognitionSetting;
import com.evrozo.ocr.scanner.BaseScanActivity;
import com.evrozo.ocr.scanner.Logger;
import com.evrozo.ocr.scanner.camera.CameraManager;
import com.evrozo.ocr.scanner.util.ImageUtils;
import com.evrozo.ocr.scanner.decoder.DecodeResult;
import com.evrozo.ocr.scanner.decoder.Recognizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IdCardRecognizer implements Recognizer {
    private static final String TAG = IdCardRecognizer.class.getSimpleName();
	/**
	 * Shared by both methods and reset to null at the start of each call, so every early return
	 * yields null.
	 */
	DecodeResult result = null;

    @Override
    public DecodeResult decode(byte[] data,int width, int height, Context context, RecognitionEngine engine) {
        result = null;
        // NV21 preview bytes cannot go to BitmapFactory directly, so they are wrapped as a
        // YuvImage and compressed to a full-frame JPEG at quality 100 first.
        YuvImage image = new YuvImage(data, ImageFormat.NV21,
                width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 100, baos);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel, so a 1920x1080 frame needs about 4.1 MB instead of the
        // 8.3 MB ARGB_8888 would use.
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
        // The same preview rectangle serves both the alignment check and the rectangle stored in
        // the result.
        Rect rect = CameraManager.getFramingRectInPreview();
        // Rotation happens before loadBitmap, so the engine sees the frame in the orientation
        // given by ImageUtils.frameRotation.
        source = ImageUtils.adjust(source, ImageUtils.frameRotation);
        // Every later engine call works on the bitmap loaded here; a TR_FAIL returns null at once.
        ResultCode ret = engine.loadBitmap(source);
        if (ret == ResultCode.TR_FAIL) {
            Logger.log("engine load bitmap faild");
            return result;
        } else {
            // 检查图像扫描是否校准
            int align = engine.detectAlignment(rect.left, rect.top, rect.right, rect.bottom);
            ((BaseScanActivity)context).getScanBox().setAlignmentLine(align);
            Logger.log("finded ret:" + align);
            // only these alignment codes allow recognition to proceed
            if (align != 15 && align != 7
                    && align != 11 && align != 13) {
                // A rejected alignment also releases the engine before returning, as the normal
                // exit does.
                engine.release();
                return result;
            }
        }
        // recStatus decides later whether fields are read, while a failing checkStatus ends the
        // call here.
        ResultCode recStatus = engine.getStatus();
        Logger.log("recStatus:" + recStatus);
        ResultCode checkStatus = engine.checkStatus();
        if(checkStatus == ResultCode.TR_FAIL){
            Logger.log("status check faild");
            engine.release();
            return result;
        }

        // This stays null unless checkCopy is enabled and recognition succeeded; null means
        // setCheckCopyResult is never called.
        Integer checkCopyMode = null;

        if (recStatus != null && recStatus == ResultCode.TR_OK) {
            if(((BaseScanActivity)context).checkCopy){
                checkCopyMode = engine.getSetting(RecognitionSetting.T_SET_CHECKCOPY_MODE);
            }
            //生成美观图
            if(((BaseScanActivity)context).matting){
                // When matting is on, the engine's TMAX image replaces source, so the saved and
                // published bitmap is the engine's output rather than the camera frame. Empty
                // bytes or a decode failure keep the rotated frame.
                byte[] tb = engine.getBytes(ResultField.TMAX);
                // The decode length comes from getLength(), not from tb.length.
                int tlth = engine.getLength();
                if(tlth > 0 && tb != null && tb.length > 0){
                    try {
                        source = BitmapFactory.decodeByteArray(tb, 0, tlth);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (recStatus != null && recStatus == ResultCode.TR_OK) {
            String num = engine.getString(ResultField.NUM);
            String name = engine.getString(ResultField.NAME);
            String birth = engine.getString(ResultField.BIRTHDAY);
            String address = engine.getString(ResultField.ADDRESS);
            String nation = engine.getString(ResultField.FOLK);
            String sex = engine.getString(ResultField.SEX);
            // 国徽面
            String stime = engine.getString(ResultField.PERIOD);
            String office = engine.getString(ResultField.ISSUE);

            String extra = engine.getExtra();
            // The front gives NUM, the back (国徽面) gives ISSUE or PERIOD; a field that was not
            // read is stored as null.
            if (num != null || office != null || stime != null) {
                // The small image is optional: if it is empty or fails to decode, bm stays null
                // and the result is still built.
                byte[] bs = engine.getSmallBytes();
                int slth = engine.getSmallLength();
                Bitmap bm = null;
                if (slth > 0 && bs != null && bs.length > 0) {
                    try {
                        bm = BitmapFactory.decodeByteArray(bs, 0, slth);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Any one of the three key fields is enough to produce a result; the other fields
                // may be stored as null.
                result = new DecodeResult();
                // This is the preview framing rectangle, the same one passed to detectAlignment.
                result.setRect(new int[]{rect.left, rect.top, rect.right, rect.bottom});
                result.put(ResultField.NAME, name);
                result.put(ResultField.SEX, sex);
                result.put(ResultField.FOLK, nation);
                result.put(ResultField.BIRTHDAY, birth);
                result.put(ResultField.ADDRESS, address);
                result.put(ResultField.NUM, num);
                // 国徽面
                result.put(ResultField.PERIOD, stime);
                result.put(ResultField.ISSUE, office);
                result.setExtra(extra);
                if (checkCopyMode != null) {
                    result.setCheckCopyResult(checkCopyMode);
                }
                // Both images are written as PNG when saveToData is set, even if bm is null.
                if (((BaseScanActivity) context).saveToData){
                    ImageUtils.save(context, source, "sourceBitmap", ImageUtils.ImageFormat.png, 100);
                    ImageUtils.save(context, bm, "smallBitmap", ImageUtils.ImageFormat.png, 100);
                }
                // These static fields are overwritten on each successful read and are how the
                // activity receives the images.
                BaseScanActivity.scanBitmap = source;
                BaseScanActivity.resultBitmap = bm;
            }
        }
        engine.release();
        return result;
    }

    @Override
    public DecodeResult takePicture(byte[] data, int width, int height, Context context,
            RecognitionEngine engine) {
        // Here data is already an encoded image, so it is decoded directly rather than converted
        // from NV21.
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
        // The crop uses preview-rectangle coordinates on the rotated bitmap; if the rectangle
        // falls outside it, createBitmap throws and the call returns null.
        if (((BaseScanActivity) context).decodeInRect) {
            Rect rect = CameraManager.getFramingRectInPreview();
            if (rect != null) {
                try {
                    source = Bitmap.createBitmap(source, rect.left, rect.top,
                            rect.right - rect.left, rect.bottom - rect.top);
                } catch (Exception e) {
                    e.printStackTrace();
                    return result;
                }
            }
        }
        // Unlike decode, this path has no alignment gate and no checkStatus call; only getStatus
        // decides whether fields are read.
        ResultCode ret = engine.loadBitmap(source);
        if (ret == ResultCode.TR_FAIL) {
            Logger.log("engine load bitmap faild");
            return result;
        }
        ResultCode recStatus = engine.getStatus();

        Integer checkCopyMode = null;

        if (recStatus != null && recStatus == ResultCode.TR_OK) {
            if(((BaseScanActivity)context).checkCopy){
                checkCopyMode = engine.getSetting(RecognitionSetting.T_SET_CHECKCOPY_MODE);
            }
            //生成美观图
            if(((BaseScanActivity)context).matting){
                byte[] tb = engine.getBytes(ResultField.TMAX);
                int tlth = engine.getLength();
                if(tlth > 0 && tb != null && tb.length > 0){
                    try {
                        source = BitmapFactory.decodeByteArray(tb, 0, tlth);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (recStatus != null && recStatus == ResultCode.TR_OK) {
            String num = engine.getString(ResultField.NUM);
            String name = engine.getString(ResultField.NAME);
            String birth = engine.getString(ResultField.BIRTHDAY);
            String address = engine.getString(ResultField.ADDRESS);
            String nation = engine.getString(ResultField.FOLK);
            String sex = engine.getString(ResultField.SEX);
            // 国徽面
            String stime = engine.getString(ResultField.PERIOD);
            String office = engine.getString(ResultField.ISSUE);

            String extra = engine.getExtra();
            if (num != null || office != null || stime != null) {
                byte[] bs = engine.getSmallBytes();
                int slth = engine.getSmallLength();
                Bitmap bm = null;
                if (slth > 0 && bs != null && bs.length > 0) {
                    try {
                        bm = BitmapFactory.decodeByteArray(bs, 0, slth);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // No rectangle is set on this result, unlike the one built in decode.
                result = new DecodeResult();
                result.put(ResultField.NAME, name);
                result.put(ResultField.SEX, sex);
                result.put(ResultField.FOLK, nation);
                result.put(ResultField.BIRTHDAY, birth);
                result.put(ResultField.ADDRESS, address);
                result.put(ResultField.NUM, num);
                // 国徽面
                result.put(ResultField.PERIOD, stime);
                result.put(ResultField.ISSUE, office);
                result.setExtra(extra);
                if (checkCopyMode != null) {
                    result.setCheckCopyResult(checkCopyMode);
                }
                if (((BaseScanActivity) context).saveToData){
                    ImageUtils.save(context, source, "sourceBitmap", ImageUtils.ImageFormat.png, 100);
                    ImageUtils.save(context, bm, "smallBitmap", ImageUtils.ImageFormat.png, 100);
                }
                BaseScanActivity.scanBitmap = source;
                BaseScanActivity.resultBitmap = bm;
            }
        }
        // The engine is released only after all of its buffers have been read and decoded.
        engine.release();
        return result;
    }

}
