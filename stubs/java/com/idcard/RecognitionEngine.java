package com.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.detector.FinderPattern;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the proprietary com.idcard card recognition engine. It does not read printed text:
 * the card in a loaded bitmap is a QR code, read with ZXing, whose text holds FIELD=value lines
 * named as {@link ResultField} constants. Alignment reports 15 (all four edges) when the code lies
 * inside the asked rect, 0 otherwise.
 */
public class RecognitionEngine implements Serializable {
    private static final String STARTUP_KEY = "idcard-stand-in";

    private boolean started;
    private IdCardType idCardType = IdCardType.TUNCERTAIN;
    private final Map<RecognitionSetting, Integer> settings = new EnumMap<>(RecognitionSetting.class);

    // State of the last loaded image, cleared by release().
    private transient Bitmap image;
    private transient Rect codeBox;
    private boolean upsideDown;
    private String text;
    private final Map<ResultField, String> fields = new EnumMap<>(ResultField.class);
    private int length;
    private int smallLength;

    /** The key that {@link #init} starts the engine with. */
    public String getStartupKey() {
        return STARTUP_KEY;
    }

    public void init(Context context, String key) {
        started = STARTUP_KEY.equals(key);
    }

    public void shutdown() {
        release();
        started = false;
    }

    public void setIdCardType(IdCardType type) {
        idCardType = type;
    }

    public void setParameter(RecognitionSetting setting, int value) {
        settings.put(setting, value);
    }

    public int getSetting(RecognitionSetting setting) {
        Integer value = settings.get(setting);
        return value == null ? 0 : value;
    }

    /** Reads the QR code in the bitmap; TR_FAIL when the engine is not started or holds none. */
    public synchronized ResultCode loadBitmap(Bitmap bitmap) {
        release();
        if (!started || bitmap == null) {
            return ResultCode.TR_FAIL;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (ReaderException e) {
            return ResultCode.TR_FAIL;
        }
        image = bitmap;
        text = result.getText();
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                try {
                    fields.put(ResultField.valueOf(line.substring(0, eq).trim()), line.substring(eq + 1).trim());
                } catch (IllegalArgumentException notAField) {
                    // a line that names no field is only part of the text
                }
            }
        }
        locate(result.getResultPoints());
        return ResultCode.TR_OK;
    }

    // The code's box from its finder patterns (centres 3.5 modules inside the corners); points
    // are bottom-left, top-left, top-right.
    private void locate(ResultPoint[] points) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -1, bottom = -1;
        for (ResultPoint p : points) {
            float margin = p instanceof FinderPattern ? 3.5f * ((FinderPattern) p).getEstimatedModuleSize() : 0;
            left = Math.min(left, p.getX() - margin);
            top = Math.min(top, p.getY() - margin);
            right = Math.max(right, p.getX() + margin);
            bottom = Math.max(bottom, p.getY() + margin);
        }
        codeBox = new Rect((int) Math.max(0, left), (int) Math.max(0, top),
                (int) Math.min(image.getWidth(), Math.ceil(right)), (int) Math.min(image.getHeight(), Math.ceil(bottom)));
        upsideDown = points.length >= 3 && points[2].getX() < points[1].getX() && points[0].getY() < points[1].getY();
    }

    /** 15 when the loaded code lies inside the rect, 0 otherwise. */
    public synchronized int detectAlignment(int left, int top, int right, int bottom) {
        return codeBox != null && new Rect(left, top, right, bottom).contains(codeBox) ? 15 : 0;
    }

    /** TR_OK when the loaded code holds at least one field. */
    public synchronized ResultCode getStatus() {
        return fields.isEmpty() ? ResultCode.TR_FAIL : ResultCode.TR_OK;
    }

    public synchronized ResultCode checkStatus() {
        return image != null ? ResultCode.TR_OK : ResultCode.TR_FAIL;
    }

    public synchronized String getString(ResultField field) {
        return fields.get(field);
    }

    /** Same as {@link #getString}: two recognizers read fields under this name. */
    public String getField(ResultField field) {
        return getString(field);
    }

    /** The code's whole text. */
    public synchronized String getExtra() {
        return text;
    }

    /** The stand-in keeps no image file. */
    public String getImagePath() {
        return null;
    }

    /**
     * 0: 1 when the code lies upside down. 1-4: left, top, right, bottom of the code in the
     * loaded bitmap, turned 180 degrees with it when it lies upside down.
     */
    public synchronized int getIntValue(int index) {
        if (codeBox == null) {
            return 0;
        }
        Rect box = upsideDown ? new Rect(image.getWidth() - codeBox.right, image.getHeight() - codeBox.bottom,
                image.getWidth() - codeBox.left, image.getHeight() - codeBox.top) : codeBox;
        switch (index) {
            case 0: return upsideDown ? 1 : 0;
            case 1: return box.left;
            case 2: return box.top;
            case 3: return box.right;
            case 4: return box.bottom;
            default: return 0;
        }
    }

    /** The loaded image as JPEG (TMAX, the whole card). */
    public synchronized byte[] getBytes(ResultField field) {
        byte[] bytes = field == ResultField.TMAX && image != null ? jpeg(image) : null;
        length = bytes == null ? 0 : bytes.length;
        return bytes;
    }

    public synchronized int getLength() {
        return length;
    }

    /** The code's part of the image as JPEG when T_SET_HEADIMG asks for a small image. */
    public synchronized byte[] getSmallBytes() {
        byte[] bytes = getSetting(RecognitionSetting.T_SET_HEADIMG) != 0 && codeBox != null
                ? jpeg(Bitmap.createBitmap(image, codeBox.left, codeBox.top, codeBox.width(), codeBox.height())) : null;
        smallLength = bytes == null ? 0 : bytes.length;
        return bytes;
    }

    public synchronized int getSmallLength() {
        return smallLength;
    }

    /** Forgets the last loaded image. */
    public synchronized void release() {
        image = null;
        codeBox = null;
        upsideDown = false;
        text = null;
        fields.clear();
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
