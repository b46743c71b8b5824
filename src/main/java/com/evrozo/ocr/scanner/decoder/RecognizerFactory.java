/*
 * Maps a card type to a new recognizer on each call: TIDBANK gets the bank-card one, and any other
 * type, null included, gets the ID-card one.
 */
package com.evrozo.ocr.scanner.decoder;

import com.idcard.IdCardType;

/**
 * The recognizer for a card type: bank cards get the bank-card one, ID cards and an uncertain type
 * the ID-card one.
 */
public class RecognizerFactory {

    public Recognizer create(IdCardType type) {
        if (type == IdCardType.TIDBANK) {
            return new BankCardRecognizer();
        }
        return new IdCardRecognizer();
    }
}
