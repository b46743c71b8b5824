/*
 * Enum with the single constant NONE.
 */
package com.evrozo.ocr.scanner;

/**
 * Decoding state of the scan screen.
 */
public enum DecodeState {
	NONE
}
