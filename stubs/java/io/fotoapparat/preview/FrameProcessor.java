/*
 * Stand-in for Fotoapparat's FrameProcessor: is given each preview frame.
 */
package io.fotoapparat.preview;

public interface FrameProcessor {

    void process(Frame frame);
}
