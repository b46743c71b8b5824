package com.idcard;

/**
 * Stand-in for the OCR engine's document type (proprietary com.idcard engine): the types the
 * scanner selects.
 */
public enum IdCardType {
    TIDCARD2, TIDBANK, TUNCERTAIN
}
