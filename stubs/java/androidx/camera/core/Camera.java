/*
 * Stand-in for androidx.camera.core.Camera (CameraX camera-core), which no registry here serves.
 * A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.core;

/** A camera that use cases are bound to. */
public interface Camera {
    CameraControl getCameraControl();
}
