/*
 * Stand-in for androidx.camera.video.OutputResults (CameraX camera-video), which no registry here
 * serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.video;

import android.net.Uri;

/** Where a finished recording was written; Uri.EMPTY when nothing was written. */
public final class OutputResults {
    private final Uri outputUri;

    OutputResults(Uri outputUri) {
        this.outputUri = outputUri;
    }

    public Uri getOutputUri() {
        return outputUri;
    }
}
