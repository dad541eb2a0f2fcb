/*
 * Stand-in for androidx.camera.core.CameraControl (CameraX camera-core), which no registry here
 * serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

/** Controls of a bound camera. */
public interface CameraControl {
    /**
     * Starts a focus and metering action; the future completes with its outcome or fails when the
     * camera cannot run it.
     */
    ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action);

    /** Thrown through a control's future when the camera is not there to run it. */
    final class OperationCanceledException extends Exception {
        public OperationCanceledException(String message) {
            super(message);
        }
    }
}
