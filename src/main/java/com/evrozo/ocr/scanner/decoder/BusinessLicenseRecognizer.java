/*
 * Turns a camera image into a business-licence DecodeResult through the supplied
 * RecognitionEngine, for live preview frames and for a captured photo. Both paths build an RGB_565
 * bitmap, rotate it with ImageUtils.adjust and load it into the engine. When the engine status is
 * TR_OK they read nine licence fields plus the engine's extra text. The preview path first
 * requires an accepted alignment result inside the framing rectangle and a checkStatus call that
 * does not return TR_FAIL. A result is produced when the credit code or the name is present, and
 * the loaded bitmap is published through BaseScanActivity.scanBitmap; no cropped image is made.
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

/**
 * result is reset to null at the start of each call and assigned only once recognition succeeds,
 * so two calls running at once on one instance would overwrite each other.
 */
public class BusinessLicenseRecognizer implements Recognizer {

    private static final String tag = BusinessLicenseRecognizer.class.getSimpleName();

    /**
     * Outcome of the latest call; it stays null whenever neither the credit code nor the name is
     * read.
     */
    DecodeResult result = null;

    /**
     * Preview frames arrive as NV21, so they pass through an in-memory JPEG at quality 100 before
     * BitmapFactory can decode them.
     */
    @Override
    public DecodeResult decode(byte[] data, int width, int height, Context context, RecognitionEngine engine) {
        result = null;

        YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);// JPG 图片的质量[0-100]

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 halves bitmap memory compared with ARGB_8888, e.g. about 1.8 MB instead of 3.7
        // MB for a 1280x720 frame.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap source; // 该变量是用户识别的图像
        try {
            byte[] rawImage = baos.toByteArray();
            source = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, opts);

            // flush declares IOException, which is why the second catch exists; clearing baos lets
            // the JPEG buffer be collected early.
            baos.flush();
            baos = null;
        }catch(OutOfMemoryError e){
            e.printStackTrace();
            return result;
        }catch(IOException e1){
            e1.printStackTrace();
            return result;
        }
        // The framing rectangle is dereferenced below without a null check, so preview decoding
        // requires it to be set.
        Rect frame = CameraManager.getFramingRectInPreview();

        //得到bitmap数据, 要识别的图像是从预览获得
        Bitmap img = ImageUtils.adjust(source, ImageUtils.frameRotation);

        //加载bitmap数据
        ResultCode loadRet = engine.loadBitmap(img);
        // A load failure returns null before alignment is tried.
        if (loadRet == ResultCode.TR_FAIL) {
            Logger.debug("engine load bitmap faild");
            return result;
        }


        //找对齐线
        int retFindAl = engine.detectAlignment(frame.left, frame.top, frame.right, frame.bottom);
        ((BaseScanActivity)context).getScanBox().setAlignmentLine(retFindAl);
        // This path accepts the alignment values 15, 7, 11 and 13, one value fewer than the
        // bank-card recognizer, which also accepts 14; any other value only updates the scan box.
        Logger.debug("finded ret:" + retFindAl);

        // 只有对齐线结果为以下值时才进行识别
        if (retFindAl == 15 || retFindAl == 7 || retFindAl == 11 || retFindAl==13 ) {
            //获取识别状态
            ResultCode recStatus = engine.getStatus();
            // getStatus is read before checkStatus runs, and this earlier value is what decides
            // below whether the fields are read.
            Logger.debug("recStatus:" + recStatus);
            // 验证识别状态
            if(engine.checkStatus() == ResultCode.TR_FAIL){
                // This exit calls release itself, because returning here skips the release at the
                // end of the method.
                Logger.debug("status check faild");
                engine.release();
                return result;
            }

            //获取识别状态。必须是   tr_ok  营业执照才能pass
            if (recStatus != null && recStatus == ResultCode.TR_OK) {
                // The fields are stored exactly as the engine returns them, including any that are
                // null.
                String code = engine.getString(ResultField.BLIC_CODE);           // 统一社会信用代码
                String name = engine.getString(ResultField.BLIC_NAME);           // 名称
                String type = engine.getString(ResultField.BLIC_TYPE);           // 种类
                String addr = engine.getString(ResultField.BLIC_ADDR);           // 地址
                String person = engine.getString(ResultField.BLIC_PERSON);       //法定代表人
                String capital = engine.getString(ResultField.BLIC_CAPTIAL);     //注册资本
                String date = engine.getString(ResultField.BLIC_DATE);           //成立日期
                String period = engine.getString(ResultField.BLIC_PERIOD);       //营业期限
                String issue = engine.getString(ResultField.BLIC_ISSUE);         //发照机关
                String ext = engine.getExtra();

                // Either the credit code or the name is enough; the other seven fields may still
                // be null.
                if (code != null || name != null) {   //识别成功

                    result = new DecodeResult();
                    // The framing rectangle is attached only on the preview path.
                    result.setRect(new int[]{frame.left, frame.top, frame.right, frame.bottom});                          // 裁切
                    result.put(ResultField.BLIC_CODE, code);                                                      // 统一社会信用代码
                    result.put(ResultField.BLIC_NAME, name);                                                      // 名称
                    result.put(ResultField.BLIC_TYPE, type);                                                      // 种类
                    result.put(ResultField.BLIC_ADDR, addr);                                                      // 地址
                    result.put(ResultField.BLIC_PERSON, person);                                                  //法定代表人
                    result.put(ResultField.BLIC_CAPTIAL, capital);                                                //注册资本
                    result.put(ResultField.BLIC_DATE, date);                                                      //成立日期
                    result.put(ResultField.BLIC_PERIOD, period);                                                  //营业期限
                    result.put(ResultField.BLIC_ISSUE, issue);                                                    //发照机关
                    // The display text is the engine's extra string, not text built from the
                    // fields as the bank-card recognizer does.
                    result.setText(ext);

                    // Only the full image is saved, since this recognizer makes no crop.
                    if(((BaseScanActivity)context).saveToData) {
                        ImageUtils.save(context, img, "sourceBitmap", ImageUtils.ImageFormat.png, 100);
                    }
                    // Only scanBitmap is set; resultBitmap stays null after DecodeHandler's
                    // cleanup.
                    BaseScanActivity.scanBitmap = img;

                }

            }//识别状态tr_ok
        }

        //释放内存
        engine.release();
        // All paths that pass the load check call release before returning.
        return result;
    }

    /**
     * Handles an encoded photo, decoded directly; there is no alignment check and no checkStatus
     * call, so getStatus and the code-or-name test alone decide success.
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

        // With decodeInRect set, the image is cut to the framing rectangle; if that fails, the
        // exception is caught and the uncut image is loaded.
        if (((BaseScanActivity) context).decodeInRect) {
            Rect frame = CameraManager.getFramingRectInPreview();
            if (frame != null) {
                try {
                    img = Bitmap.createBitmap(img, frame.left, frame.top, frame.right - frame.left, frame.bottom - frame.top);
                } catch (Exception e) {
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


        //获取识别状态。必须是   tr_ok  营业执照才能pass
        if (recStatus != null && recStatus == ResultCode.TR_OK) {
            // Reached only when the status is TR_OK; each field may come back null.
            String code = engine.getString(ResultField.BLIC_CODE);           // 统一社会信用代码
            String name = engine.getString(ResultField.BLIC_NAME);           // 名称
            String type = engine.getString(ResultField.BLIC_TYPE);           // 种类
            String addr = engine.getString(ResultField.BLIC_ADDR);           // 地址
            String person = engine.getString(ResultField.BLIC_PERSON);       //法定代表人
            String capital = engine.getString(ResultField.BLIC_CAPTIAL);     //注册资本
            String date = engine.getString(ResultField.BLIC_DATE);           //成立日期
            String period = engine.getString(ResultField.BLIC_PERIOD);       //营业期限
            String issue = engine.getString(ResultField.BLIC_ISSUE);         //发照机关
            String ext = engine.getExtra();

            if (code != null || name != null) {   //识别成功

                // No rectangle is attached on this path, unlike in decode.
                result = new DecodeResult();
                result.put(ResultField.BLIC_CODE, code);                                                      // 统一社会信用代码
                result.put(ResultField.BLIC_NAME, name);                                                      // 名称
                result.put(ResultField.BLIC_TYPE, type);                                                      // 种类
                result.put(ResultField.BLIC_ADDR, addr);                                                      // 地址
                result.put(ResultField.BLIC_PERSON, person);                                                  //法定代表人
                result.put(ResultField.BLIC_CAPTIAL, capital);                                                //注册资本
                result.put(ResultField.BLIC_DATE, date);                                                      //成立日期
                result.put(ResultField.BLIC_PERIOD, period);                                                  //营业期限
                result.put(ResultField.BLIC_ISSUE, issue);                                                    //发照机关
                result.setText(ext);

                if(((BaseScanActivity)context).saveToData) {
                    ImageUtils.save(context, img, "sourceBitmap", ImageUtils.ImageFormat.png, 100);
                }
                // DecodeHandler recycles this bitmap before the next job, so it must not be
                // recycled here.
                BaseScanActivity.scanBitmap = img;

            }

        }//识别状态tr_ok


        //释放内存
        engine.release();
        // Every path that passes the load check reaches release before returning.
        return result;
    }
}
