/*
 * Holds one recognized card as a field-to-text map, plus the recognizer's extra strings, the
 * framing rect and a numeric copy check. Every member can be serialized, so the whole result can
 * be passed as an extra.
 */
package com.evrozo.ocr.scanner.decoder;

import com.idcard.ResultField;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * One recognized card: its fields and what the recognizer adds. It travels as the "info" extra of
 * the scanner's result, so it holds no bitmap.
 */
public class DecodeResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The EnumMap keeps the fields in ResultField's declaration order and accepts null values.
     */
    private final Map<ResultField, String> fields = new EnumMap<>(ResultField.class);
    // Framing rect in preview coordinates: left, top, right, bottom.
    private int[] rect;
    private String text;
    private String extra;
    private String rawResult;
    private Integer checkCopyResult;

    public void put(ResultField field, String value) {
        // A second put for the same field replaces the first value.
        fields.put(field, value);
    }

    /** The field's text, or null when the card had none. */
    public String get(ResultField field) {
        return fields.get(field);
    }

    public void setRect(int[] rect) {
        // Keeps the array itself, not a copy.
        this.rect = rect;
    }

    /** The recognizer's text block (bank cards: every field, one a line). */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRawResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void setCheckCopyResult(Integer checkCopyResult) {
        this.checkCopyResult = checkCopyResult;
    }
}
