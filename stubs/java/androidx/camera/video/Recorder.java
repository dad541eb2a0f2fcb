/*
 * Stand-in for androidx.camera.video.Recorder (CameraX camera-video), which no registry here
 * serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.video;

import android.content.Context;

/** Video output that writes recordings to files. */
public final class Recorder implements VideoOutput {
    Recorder() {
    }

    /** Sets up a recording into the given file; it starts with PendingRecording.start. */
    public PendingRecording prepareRecording(Context context, FileOutputOptions outputOptions) {
        return new PendingRecording();
    }

    public static final class Builder {
        public Recorder build() {
            return new Recorder();
        }
    }
}
