/*
 * Stand-in for androidx.camera.video.Recording (CameraX camera-video), which no registry here
 * serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.video;

/** A started recording. Without a camera it has already ended when start returns it. */
public final class Recording implements AutoCloseable {
    Recording() {
    }

    /** Stops the recording; one that already ended stays as it is. */
    public void stop() {
    }

    @Override
    public void close() {
        stop();
    }
}
