/*
 * Stand-in for Fotoapparat's preview Frame: one preview image in NV21, its size, and the rotation in
 * degrees (clockwise) that turns it upright.
 */
package io.fotoapparat.preview;

public class Frame {

    public final byte[] image;
    public final int width;
    public final int height;
    public final int rotation;

    public Frame(byte[] image, int width, int height, int rotation) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
