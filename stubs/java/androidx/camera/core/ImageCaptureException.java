/*
 * Stand-in for androidx.camera.core.ImageCaptureException (CameraX camera-core), which no registry
 * here serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.core;

/** Why a picture could not be taken or saved. */
public class ImageCaptureException extends Exception {
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    /** One of the ImageCapture.ERROR_* codes. */
    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
