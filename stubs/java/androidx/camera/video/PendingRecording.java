/*
 * Stand-in for androidx.camera.video.PendingRecording (CameraX camera-video), which no registry
 * here serves. A camera is a device and is not rebuilt: start ends the recording at once with
 * ERROR_SOURCE_INACTIVE ("no camera"). Only the members the app calls are here.
 */
package androidx.camera.video;

import android.net.Uri;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

/** A recording that is set up but not started. */
public final class PendingRecording {
    PendingRecording() {
    }

    /** Asks for sound too; there is no recording source to take it from here. */
    public PendingRecording withAudioEnabled() {
        return this;
    }

    /**
     * Starts the recording. No camera feeds it, so the listener gets, on the executor, a Finalize
     * event with ERROR_SOURCE_INACTIVE and an empty output URI, and the recording is already over.
     */
    public Recording start(Executor listenerExecutor, final Consumer<VideoRecordEvent> listener) {
        final VideoRecordEvent.Finalize finalize = new VideoRecordEvent.Finalize(
                new OutputResults(Uri.EMPTY), VideoRecordEvent.Finalize.ERROR_SOURCE_INACTIVE,
                new IllegalStateException("no camera"));
        listenerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                listener.accept(finalize);
            }
        });
        return new Recording();
    }
}
