/*
 * Stand-in for androidx.camera.core.FocusMeteringResult (CameraX camera-core), which no registry
 * here serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.core;

/** Outcome of a focus and metering action. */
public final class FocusMeteringResult {
    private final boolean focusSuccessful;

    FocusMeteringResult(boolean focusSuccessful) {
        this.focusSuccessful = focusSuccessful;
    }

    public boolean isFocusSuccessful() {
        return focusSuccessful;
    }
}
