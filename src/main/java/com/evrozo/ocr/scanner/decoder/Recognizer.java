package com.evrozo.ocr.scanner.decoder;

import android.content.Context;

import com.idcard.RecognitionEngine;

/**
 * Recognizes one card type on the engine. Both methods return null when no card was read.
 */
public interface Recognizer {

    /** data: an NV21 preview frame of width x height. context: the BaseScanActivity. */
    DecodeResult decode(byte[] data, int width, int height, Context context, RecognitionEngine engine);

    /** data: an encoded (JPEG) picture of width x height. context: the BaseScanActivity. */
    DecodeResult takePicture(byte[] data, int width, int height, Context context, RecognitionEngine engine);
}
