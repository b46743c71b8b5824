package ocr;

import android.content.Intent;
import android.net.Uri;

import com.idcard.g_2;
import com.evrozo.ocr.scanner.d.a_2;

public class OcrIntent extends Intent {
    /**
     * An explicit intent that targets OcrActivity.
     */
    public OcrIntent() {
        setClassName("com.chaojiguanjia666", OcrActivity.class.getName());
    }

    public OcrIntent setOutputUri(Uri uri) {
        // OcrActivity writes the captured image here as JPEG.
        putExtra("output", uri);
        return this;
    }

    public OcrIntent setIdCardType() {
        putExtra("type", g_2.TIDCARD2);
        return this;
    }

    public OcrIntent setBankCardType() {
        putExtra("type", g_2.TIDBANK);
        return this;
    }

    public static a_2 getResultFrom(Intent intent) {
        // Returns null for a null intent or a missing "info" extra.
        return intent != null ? (a_2) intent.getSerializableExtra("info") : null;
    }
}
