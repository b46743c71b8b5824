package com.idcard;

/**
 * Stand-in for the OCR engine's setting keys (proprietary com.idcard engine).
 */
public enum RecognitionSetting {
    T_SET_RECMODE, T_SET_HEADIMG, T_SET_CHECKCOPY_MODE
}
