/*
 * Stand-in for androidx.camera.core.UseCase (CameraX camera-core), which no registry here serves.
 * A camera is a device and is not rebuilt; only the members the app calls are here, and the
 * platform camera that ProcessCameraProvider binds the use case to.
 */
package androidx.camera.core;

/** Base of the camera use cases (preview, capture, analysis, video). */
public abstract class UseCase {
    private int targetRotation;
    private String cameraId;

    protected UseCase(int targetRotation) {
        this.targetRotation = targetRotation;
    }

    void setTargetRotationInternal(int rotation) {
        this.targetRotation = rotation;
    }

    /** Binds this use case to the platform camera with the given id; null unbinds it. */
    public void bindToCamera(String cameraId) {
        this.cameraId = cameraId;
    }

    /** The platform camera this use case is bound to, or null. */
    String getCameraId() {
        return cameraId;
    }
}
