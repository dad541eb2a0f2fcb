/*
 * Stand-in for androidx.camera.video.VideoOutput (CameraX camera-video), which no registry here
 * serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.video;

/** Receiver of the frames a VideoCapture produces. */
public interface VideoOutput {
}
