/*
 * Stand-in for Fotoapparat FaceDetector's FaceDetectorProcessor.
 * It finds no faces: it reports the box of each frame's foreground, the pixels whose colour differs from
 * the frame's border colour, upright and in fractions of the frame; an empty list when there is none.
 */
package io.fotoapparat.facedetector.processor;

import android.content.Context;

import io.fotoapparat.facedetector.Rectangle;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectorProcessor implements FrameProcessor {

    /** How far a channel (0..255) may stray from the border colour and still count as background. */
    static final int TOLERANCE = 24;

    private final OnFacesDetectedListener listener;

    FaceDetectorProcessor(OnFacesDetectedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; Fotoapparat's processor uses it to create its face detector.
     */
    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        OnFacesDetectedListener listener;

        public Builder listener(OnFacesDetectedListener listener) {
            this.listener = listener;
            return this;
        }

        public FaceDetectorProcessor build() {
            return new FaceDetectorProcessor(listener);
        }
    }

    public interface OnFacesDetectedListener {
        void onFacesDetected(List<Rectangle> faces);
    }

    @Override
    public void process(Frame frame) {
        List<Rectangle> found = new ArrayList<>();
        Rectangle box = foreground(frame.image, frame.width, frame.height);
        if (box != null) found.add(upright(box, frame.rotation));
        if (listener != null) listener.onFacesDetected(found);
    }

    /** The box of the pixels of an NV21 frame that differ from its border colour, or null. */
    static Rectangle foreground(byte[] nv21, int width, int height) {
        if (nv21 == null || width < 1 || height < 1 || nv21.length < width * height * 3 / 2) return null;
        int[] ly = new int[256], lu = new int[256], lv = new int[256];
        for (int x = 0; x < width; x++) {
            count(nv21, width, height, x, 0, ly, lu, lv);
            count(nv21, width, height, x, height - 1, ly, lu, lv);
        }
        for (int y = 1; y < height - 1; y++) {
            count(nv21, width, height, 0, y, ly, lu, lv);
            count(nv21, width, height, width - 1, y, ly, lu, lv);
        }
        int by = mode(ly), bu = mode(lu), bv = mode(lv);

        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y >> 1) * width + (x & ~1);
                if (Math.abs((nv21[y * width + x] & 0xff) - by) > TOLERANCE
                        || Math.abs((nv21[uv] & 0xff) - bv) > TOLERANCE
                        || Math.abs((nv21[uv + 1] & 0xff) - bu) > TOLERANCE) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0) return null;
        return new Rectangle((float) left / width, (float) top / height,
                (float) (right - left + 1) / width, (float) (bottom - top + 1) / height);
    }

    private static void count(byte[] nv21, int width, int height, int x, int y, int[] ly, int[] lu, int[] lv) {
        int uv = width * height + (y >> 1) * width + (x & ~1);
        ly[nv21[y * width + x] & 0xff]++;
        lv[nv21[uv] & 0xff]++;
        lu[nv21[uv + 1] & 0xff]++;
    }

    private static int mode(int[] histogram) {
        int best = 0;
        for (int i = 1; i < histogram.length; i++) if (histogram[i] > histogram[best]) best = i;
        return best;
    }

    /** The box as it lies once the frame is turned clockwise by rotation degrees. */
    static Rectangle upright(Rectangle r, int rotation) {
        float x = r.getX(), y = r.getY(), w = r.getWidth(), h = r.getHeight();
        switch (rotation) {
            case 90:
                return new Rectangle(1 - y - h, x, h, w);
            case 180:
                return new Rectangle(1 - x - w, 1 - y - h, w, h);
            case 270:
                return new Rectangle(y, 1 - x - w, h, w);
            default:
                return r;
        }
    }
}
