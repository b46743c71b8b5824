package com.idcard;

/**
 * Stand-in for the OCR engine's status codes (proprietary com.idcard engine).
 */
public enum ResultCode {
    TR_OK, TR_FAIL
}
