/*
 * Unit checks on the decoder layer that need no Android runtime. RecognizerFactory must map each
 * IdCardType to its recognizer class, with TUNCERTAIN going to the ID-card one. A DecodeResult
 * must come back from Java serialization with its fields and text unchanged.
 */
package com.evrozo.ocr.scanner.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.idcard.IdCardType;
import com.idcard.ResultField;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DecoderRulesTest {

    @Test
    public void factoryPicksRecognizerForCardType() {
        RecognizerFactory factory = new RecognizerFactory();
        assertTrue(factory.create(IdCardType.TIDCARD2) instanceof IdCardRecognizer);
        assertTrue(factory.create(IdCardType.TIDBANK) instanceof BankCardRecognizer);
        // An intent without a type scans as TUNCERTAIN, and its callers read ID-card fields.
        assertTrue(factory.create(IdCardType.TUNCERTAIN) instanceof IdCardRecognizer);
    }

    /** The result crosses to the caller as a Serializable extra. */
    @Test
    public void resultKeepsFieldsAcrossSerialization() throws Exception {
        DecodeResult result = new DecodeResult();
        result.put(ResultField.NAME, "张三");
        result.put(ResultField.ISSUE, null);
        result.setText("银行卡号: 6222\n");
        result.setRect(new int[]{1, 2, 3, 4});

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Writing through in-memory streams fails with NotSerializableException if any
            // non-transient field DecodeResult holds is not serializable.
            out.writeObject(result);
        }
        DecodeResult copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (DecodeResult) in.readObject();
        }
        assertEquals("张三", copy.get(ResultField.NAME));
        // A field put with null and a field never put (NUM) both read back as null, so get gives
        // no way to tell them apart.
        assertNull(copy.get(ResultField.ISSUE));
        assertNull(copy.get(ResultField.NUM));
        assertEquals("银行卡号: 6222\n", copy.getText());
    }
}
