/*
 * Stand-in for androidx.camera.core.UseCase (CameraX camera-core), which no registry here serves.
 * A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.core;

/** Base of the camera use cases (preview, capture, analysis, video). */
public abstract class UseCase {
    private int targetRotation;

    protected UseCase(int targetRotation) {
        this.targetRotation = targetRotation;
    }

    void setTargetRotationInternal(int rotation) {
        this.targetRotation = rotation;
    }
}
