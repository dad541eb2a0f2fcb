package com.fenvilix.healthchecker.camera;

/**
 * One NV21 preview buffer of a camera controller. The camera fills nv21Data again and again, so
 * the same Frame is handed to onFrame for every picture that lands in its buffer.
 */
public class Frame {

    public final int width;
    public final int height;
    public byte[] nv21Data;

    public Frame(int width, int height, byte[] nv21Data) {
        this.width = width;
        this.height = height;
        this.nv21Data = nv21Data;
    }

    /**
     * Lets go of the buffer when its camera shuts down.
     */
    public void close() {
        nv21Data = null;
    }

    /**
     * Receives each filled preview frame.
     */
    public interface FrameCallback {
        void onFrame(Frame frame);
    }
}
