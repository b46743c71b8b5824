/*
 * Turns a camera image into a bank-card DecodeResult using the supplied RecognitionEngine, with
 * one path for live preview frames and one for a captured photo. Both paths decode the bytes into
 * an RGB_565 bitmap, rotate it with ImageUtils.adjust and load it into the engine. When the engine
 * status is TR_OK they read the card fields and the card's corner coordinates, then crop those
 * corners into a second bitmap. The preview path also requires an accepted alignment result inside
 * the framing rectangle and reports that result to the scan box. A successful run publishes the
 * full and the cropped bitmaps through BaseScanActivity's static scanBitmap and resultBitmap, and
 * each run that passes the load check calls engine.release before it returns.
 */
package com.evrozo.ocr.scanner.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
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

/**
 * Keeps no state between calls except result, which each call resets to null first; two calls
 * running at once on one instance would overwrite each other's result.
 */
public class BankCardRecognizer implements Recognizer {

    private static final String tag = BankCardRecognizer.class.getSimpleName();

    /**
     * Outcome of the latest call; it stays null on every path that ends before a card number is
     * found, so callers get null rather than a partial result.
     */
    DecodeResult result = null;

    /**
     * Preview frames arrive as raw NV21 bytes, which BitmapFactory cannot read, so the frame is
     * first encoded to JPEG at quality 100 in memory and then decoded; the method returns null
     * unless alignment is accepted, the status is TR_OK and a card number is read.
     */
    @Override
    public DecodeResult decode(byte[] data, int width, int height, Context context, RecognitionEngine engine) {

        result = null;
        YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);// JPG 图片的质量[0-100]

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, so a 1280x720 frame needs
        // about 1.8 MB rather than 3.7 MB.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap source; // 该变量是用户识别的图像
        try {
            byte[] rawImage = baos.toByteArray();
            source = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, opts);

            // flush declares IOException, which is the reason for the second catch below; clearing
            // baos lets the JPEG buffer be collected before the engine runs.
            baos.flush();
            baos = null;
        }catch(OutOfMemoryError e){
            e.printStackTrace();
            return result;
        }catch(IOException e1){
            e1.printStackTrace();
            return result;
        }
        // The framing rectangle drives alignment detection and is copied into the result; it is
        // dereferenced without a null check, so preview decoding requires it to be set.
        Rect frame = CameraManager.getFramingRectInPreview();

        //得到bitmap数据, 要识别的图像是从预览获得
        Bitmap img = ImageUtils.adjust(source, ImageUtils.frameRotation);

        //加载bitmap数据
        ResultCode loadRet = engine.loadBitmap(img);
        // A load failure ends the attempt with null before alignment or recognition is tried.
        if (loadRet == ResultCode.TR_FAIL) {
            Logger.debug("engine load bitmap faild");
            return result;
        }

        //找对齐线
        int retFindAl = engine.detectAlignment(frame.left, frame.top, frame.right, frame.bottom);
        ((BaseScanActivity)context).getScanBox().setAlignmentLine(retFindAl);
        // Any alignment value outside the accepted set still updates the scan box above, but skips
        // recognition and leaves result null.
        Logger.debug("finded ret:" + retFindAl);

        // 只有对齐线结果为以下值时才进行识别
        if (retFindAl == 15 || retFindAl == 7 || retFindAl == 11 || retFindAl == 13 || retFindAl == 14) {

            //获取识别状态
            ResultCode recStatus = engine.getStatus();
            // A null status is treated the same as any status other than TR_OK.
            Logger.debug("recStatus:" + recStatus);
            //识别状态必须是 TR_OK 才继续
            if (recStatus != null && recStatus == ResultCode.TR_OK) {
                // Indices 1 to 4 give the corners that are used below as crop coordinates inside
                // img, and index 0 is the angle value that is compared with 1.
                int llx = engine.getIntValue(1);          // 左上角客户区x坐标
                int llY = engine.getIntValue(2);          // 左上角客户区Y坐标
                int rrX = engine.getIntValue(3);          // 右下角客户区x坐标
                int rrY = engine.getIntValue(4);          // 右下角客户区Y坐标
                int sharpAngleQuadrant = engine.getIntValue(0);    //银行卡识别执行角度信息

                String bankNum = engine.getString(ResultField.TBANK_NUM);   // 银行卡号
                String bankName = engine.getString(ResultField.TBANK_NAME); // 发卡行
                String orgCode = engine.getString(ResultField.TBANK_ORGCODE); // 机构代码
                String bankClass = engine.getString(ResultField.TBANK_CLASS);// 卡种
                String cardName = engine.getString(ResultField.TBANK_CARD_NAME); //卡名

                // String concatenation turns null fields into the text "null", so text can be
                // built before bankNum is checked.
                String text = "银行卡号: " + bankNum + "\n发卡行    : " + bankName + "\n机构代码: " + orgCode + "\n卡种         : " + bankClass + "\n卡名         : " + cardName + "\n";

                if (bankNum != null) {   //识别成功
                    // 按识别出的坐标截取卡面图像，角度为1时先旋转180度
                    Bitmap smallImage = null;
                    // The crop is rrX - llx wide and rrY - llY high, e.g. corners (40, 60) and
                    // (640, 440) give a 600x380 image; if the box falls outside the bitmap,
                    // createBitmap throws, the catch leaves smallImage null, and the text result
                    // is still returned.
                    if (img != null && width != 0 && height != 0) {
                        try {
                            // For angle value 1 the corner coordinates are applied to the rotated
                            // copy, not to img.
                            if (sharpAngleQuadrant == 1) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(180);
                                // A 180-degree turn keeps width and height unchanged, so the
                                // rotated copy has the same bounds as img.
                                Bitmap rotated = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
                                if (rotated != null) {
                                    smallImage = Bitmap.createBitmap(rotated, llx, llY, rrX - llx, rrY - llY);
                                }
                            }else{
                                smallImage = Bitmap.createBitmap(img, llx, llY, rrX - llx, rrY - llY);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Preview results carry the framing rectangle as left, top, right, bottom; the
                    // takePicture path does not set it.
                    result = new DecodeResult();
                    result.setRect(new int[]{frame.left, frame.top, frame.right, frame.bottom});
                    result.put(ResultField.TBANK_NUM, bankNum);
                    result.put(ResultField.TBANK_NAME, bankName);
                    result.put(ResultField.TBANK_ORGCODE, orgCode);
                    result.put(ResultField.TBANK_CLASS, bankClass);
                    result.put(ResultField.TBANK_CARD_NAME, cardName);
                    result.setText(text);

                    // With saveToData set, both bitmaps are written as PNG; smallImage is null
                    // here if cropping failed.
                    if(((BaseScanActivity)context).saveToData) {
                        ImageUtils.save(context, img, "sourceBitmap", ImageUtils.ImageFormat.png, 100);
                        ImageUtils.save(context, smallImage, "smallBitmap", ImageUtils.ImageFormat.png, 100);
                    }

                    // Ownership passes to the activity through these static fields; DecodeHandler
                    // recycles them before the next attempt, so they must not be recycled here.
                    BaseScanActivity.scanBitmap = img;
                    BaseScanActivity.resultBitmap = smallImage;

                }

            }//识别状态tr_ok
        }

        //释放内存
        engine.release();
        // Every path that passes the load check reaches the release call above before this return.
        return result;
    }

    /**
     * Handles an already encoded photo, so data is decoded directly without the YUV-to-JPEG step;
     * there is no alignment check, and only the engine status and the card number decide success.
     */
    @Override
    public DecodeResult takePicture(byte[] data, int width, int height, Context context, RecognitionEngine engine) {
        result = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap source; // 该变量是用户识别的图像
        try {
            source = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }catch(OutOfMemoryError e){
            e.printStackTrace();
            return result;
        }

        //得到bitmap数据
        Bitmap img = ImageUtils.adjust(source, ImageUtils.frameRotation);

        // With decodeInRect set, the image is cut to the framing rectangle before loading; if the
        // rectangle reaches past the bitmap, the exception is caught and the full image is loaded
        // instead.
        if (((BaseScanActivity) context).decodeInRect) {
            Rect frame = CameraManager.getFramingRectInPreview();
            if(frame != null){
                try {
                    img = Bitmap.createBitmap(img, frame.left, frame.top, frame.right - frame.left, frame.bottom - frame.top);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        //加载bitmap数据
        ResultCode loadRet = engine.loadBitmap(img);
        // A load failure returns null before the status is read.
        if (loadRet == ResultCode.TR_FAIL) {
            Logger.debug("engine load bitmap faild");
            return result;
        }

        //获取识别状态
        ResultCode recStatus = engine.getStatus();
        //识别状态必须是 TR_OK 才继续
        if (recStatus != null && recStatus == ResultCode.TR_OK) {
            int llx = engine.getIntValue(1);          // 左上角客户区x坐标
            int llY = engine.getIntValue(2);          // 左上角客户区Y坐标
            int rrX = engine.getIntValue(3);          // 右下角客户区x坐标
            int rrY = engine.getIntValue(4);          // 右下角客户区Y坐标
            int sharpAngleQuadrant = engine.getIntValue(0);    //银行卡识别执行角度信息

            String bankNum = engine.getString(ResultField.TBANK_NUM);   // 银行卡号
            String bankName = engine.getString(ResultField.TBANK_NAME); // 发卡行
            String orgCode = engine.getString(ResultField.TBANK_ORGCODE); // 机构代码
            String bankClass = engine.getString(ResultField.TBANK_CLASS);// 卡种
            String cardName = engine.getString(ResultField.TBANK_CARD_NAME); //卡名

            String text = "银行卡号: " + bankNum + "\n发卡行    : " + bankName + "\n机构代码: " + orgCode + "\n卡种         : " + bankClass + "\n卡名         : " + cardName + "\n";

            if (bankNum != null) {   //识别成功
                // 按识别出的坐标截取卡面图像，角度为1时先旋转180度
                Bitmap smallImage = null;
                // width and height only gate the crop on this path; the crop bounds come from the
                // decoded photo and the engine's corners.
                if (img != null && width != 0 && height != 0) {
                    try {
                        if (sharpAngleQuadrant == 1) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(180);
                            Bitmap rotated = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
                            if (rotated != null) {
                                smallImage = Bitmap.createBitmap(rotated, llx, llY, rrX - llx, rrY - llY);
                            }
                        }else{
                            smallImage = Bitmap.createBitmap(img, llx, llY, rrX - llx, rrY - llY);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // No rectangle is attached on this path, unlike in decode.
                result = new DecodeResult();
                result.put(ResultField.TBANK_NUM, bankNum);
                result.put(ResultField.TBANK_NAME, bankName);
                result.put(ResultField.TBANK_ORGCODE, orgCode);
                result.put(ResultField.TBANK_CLASS, bankClass);
                result.put(ResultField.TBANK_CARD_NAME, cardName);
                result.setText(text);

                if(((BaseScanActivity)context).saveToData) {
                    ImageUtils.save(context, img, "sourceBitmap", ImageUtils.ImageFormat.png, 100);
                    ImageUtils.save(context, smallImage, "smallBitmap", ImageUtils.ImageFormat.png, 100);
                }

                // Ownership passes to the activity through these static fields; DecodeHandler
                // recycles them before the next job.
                BaseScanActivity.scanBitmap = img;
                BaseScanActivity.resultBitmap = smallImage;

            }

        }//识别状态tr_ok

        //释放内存
        engine.release();
        // Every path that passes the load check reaches the release call above before this return.
        return result;
    }
}
