/*
 * Runs a looper on its own thread and builds a DecodeHandler there, so messages sent to
 * getHandler() are processed on this thread. A latch makes getHandler() wait until run() has
 * created the handler.
 */
package com.evrozo.ocr.scanner.handler;

import android.os.Handler;
import android.os.Looper;

import com.evrozo.ocr.scanner.BaseScanActivity;

import java.util.concurrent.CountDownLatch;

/**
 * The thread that recognizes frames and pictures, through its DecodeHandler.
 */
public final class DecodeThread extends Thread {

    private final BaseScanActivity activity;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(BaseScanActivity activity) {
        super("OcrDecodeThread");
        this.activity = activity;
    }

    /** The DecodeHandler, once the thread's looper runs. */
    public Handler getHandler() {
        try {
            // Blocks for good if the thread is never started; if interrupted, it returns early,
            // possibly with a null handler.
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
