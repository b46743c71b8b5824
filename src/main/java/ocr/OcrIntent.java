/*
 * Builds the explicit intent that launches OcrActivity and reads back its result. The chained
 * setters put the "output" and "type" extras that OcrActivity.onCreate reads.
 */
package ocr;

import android.content.Intent;
import android.net.Uri;

import com.idcard.IdCardType;
import com.evrozo.ocr.scanner.decoder.DecodeResult;

public class OcrIntent extends Intent {
    public OcrIntent() {
        setClassName("com.chaojiguanjia666", OcrActivity.class.getName());
    }

    public OcrIntent setOutputUri(Uri uri) {
        putExtra("output", uri);
        return this;
    }

    public OcrIntent setIdCardType() {
        putExtra("type", IdCardType.TIDCARD2);
        return this;
    }

    public OcrIntent setBankCardType() {
        putExtra("type", IdCardType.TIDBANK);
        return this;
    }

    /**
     * Returns null for a null intent or when the "info" extra is absent.
     */
    public static DecodeResult getResultFrom(Intent intent) {
        return intent != null ? (DecodeResult) intent.getSerializableExtra("info") : null;
    }
}
