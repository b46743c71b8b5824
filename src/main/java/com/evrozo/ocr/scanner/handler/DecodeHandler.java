/*
 * Runs recognition on this handler's looper thread. decode and take_picture messages carry the
 * image bytes in obj and the width and height in arg1 and arg2, and quit stops the loop. Each job
 * recycles the bitmaps that the previous job left in BaseScanActivity's static fields, creates a
 * Recognizer for the activity's current card type, runs it with the activity's engine, and posts
 * the outcome to the activity's capture handler. Preview decoding reports decode_succeeded with a
 * result or decode_failed on null, while picture recognition posts decode_succeeded in both cases.
 */
package com.evrozo.ocr.scanner.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrozo.ocr.scanner.BaseScanActivity;
import com.evrozo.ocr.scanner.Logger;
import com.evrozo.ocr.scanner.decoder.DecodeResult;
import com.evrozo.ocr.scanner.decoder.Recognizer;
import com.evrozo.ocr.scanner.decoder.RecognizerFactory;

/**
 * Holds the activity for the life of the thread and reads its engine, card type, scan box and
 * capture handler again on each message.
 */
final class DecodeHandler extends Handler {

    private static final String tag = DecodeHandler.class.getSimpleName();

    private final BaseScanActivity activity;
    /**
     * Becomes false only on quit and never returns to true.
     */
    private boolean running = true;

    DecodeHandler(BaseScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // Once quit has been handled, any message still delivered is ignored without touching the
        // engine.
        if (!running) {
            return;
        }
        if (message.what == com.ocr.sdk.R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);

        } else if (message.what == com.ocr.sdk.R.id.quit) {
            // quit stops the looper of the current thread, which is this handler's thread, so no
            // further messages are processed.
            running = false;
            Looper.myLooper().quit();
        } else if (message.what == com.ocr.sdk.R.id.take_picture) {
            takePicture((byte[]) message.obj, message.arg1, message.arg2);
        }
    }

    /**
     * Decodes a preview frame and reports how long it took.
     *
     * @param data
     *            The YUV preview frame.
     * @param width
     *            The width of the preview frame.
     * @param height
     *            The height of the preview frame.
     */
    private void decode(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        // Clearing the scan box removes the previous frame's alignment line before the recognizer
        // sets a new one.
        activity.getScanBox().clear();
        // The previous job's bitmaps are recycled here, so the activity must be done with them
        // before the next decode message is handled.
        if (BaseScanActivity.scanBitmap != null) {
            BaseScanActivity.scanBitmap.recycle();
            BaseScanActivity.scanBitmap = null;
        }
        if (BaseScanActivity.resultBitmap != null) {
            BaseScanActivity.resultBitmap.recycle();
            BaseScanActivity.resultBitmap = null;
        }

        // A recognizer is created for each message, so a change of card type takes effect on the
        // next frame.
        RecognizerFactory factory = new RecognizerFactory();
        Recognizer recognizer = factory.create(activity.getIdCardType());
        DecodeResult result = null;
        // Any Exception thrown by the recognizer is logged and treated like a null result, so the
        // loop keeps running.
        try {
            result = recognizer.decode(data, width, height, activity, activity.getRecognitionEngine());
        }catch(Exception e){
            e.printStackTrace();
        }

        Handler handler = activity.getCaptureHandler();
        if (result != null) {
            long end = System.currentTimeMillis();
            Logger.info("Found in " + (end - start) + " ms");
            // With no capture handler, the outcome is dropped.
            if (handler != null) {
                Message message = Message.obtain(handler, com.ocr.sdk.R.id.decode_succeeded, result);
                Bundle bundle = new Bundle();
                // The Bundle stays empty; the result travels in obj.
                message.setData(bundle);
                message.sendToTarget();
            }
        } else {
            if (handler != null) {
                // decode_failed carries no payload.
                Message message = Message.obtain(handler, com.ocr.sdk.R.id.decode_failed);
                message.sendToTarget();
            }
        }
    }

    /**
     * Recognizes a taken picture; the result, even when empty, is reported as decode_succeeded.
     * @param data
     * @param width
     * @param height
     */
    private void takePicture(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        // Unlike decode, this path does not clear the scan box.
        if (BaseScanActivity.scanBitmap != null) {
            BaseScanActivity.scanBitmap.recycle();
            BaseScanActivity.scanBitmap = null;
        }
        if (BaseScanActivity.resultBitmap != null) {
            BaseScanActivity.resultBitmap.recycle();
            BaseScanActivity.resultBitmap = null;
        }

        RecognizerFactory factory = new RecognizerFactory();
        Recognizer recognizer = factory.create(activity.getIdCardType());
        DecodeResult result = null;
        try {
            // Any Exception from the recognizer is logged and leaves result null.
            result = recognizer.takePicture(data, width, height, activity, activity.getRecognitionEngine());
        }catch(Exception e){
            e.printStackTrace();
        }

        Handler handler = activity.getCaptureHandler();
        if (result != null) {
            long end = System.currentTimeMillis();
            Logger.info("Found in " + (end - start) + " ms");
            if (handler != null) {
                Message message = Message.obtain(handler, com.ocr.sdk.R.id.decode_succeeded, result);
                Bundle bundle = new Bundle();
                message.setData(bundle);
                message.sendToTarget();
            }
        } else {
            if (handler != null) {
                // A null result is still sent as decode_succeeded with a null obj, so the receiver
                // must handle a null result.
                long end = System.currentTimeMillis();
                Logger.info("Found in " + (end - start) + " ms");
                Message message = Message.obtain(handler, com.ocr.sdk.R.id.decode_succeeded, result);
                Bundle bundle = new Bundle();
                message.setData(bundle);
                message.sendToTarget();
            }
        }
    }
}
