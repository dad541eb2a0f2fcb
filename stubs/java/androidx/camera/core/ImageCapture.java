/*
 * Stand-in for androidx.camera.core.ImageCapture (CameraX camera-core), which no registry here
 * serves. A camera is a device and is not rebuilt: takePicture reports "no camera" through the
 * callback. Only the members the app calls are here.
 */
package androidx.camera.core;

import android.net.Uri;

import java.io.File;
import java.util.concurrent.Executor;

/** Use case that takes still pictures. */
public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAPTURE_FAILED = 2;
    public static final int ERROR_CAMERA_CLOSED = 3;
    public static final int ERROR_INVALID_CAMERA = 4;

    private final int captureMode;
    private final int targetAspectRatio;
    private int flashMode;

    ImageCapture(Builder builder) {
        super(builder.targetRotation);
        this.captureMode = builder.captureMode;
        this.targetAspectRatio = builder.targetAspectRatio;
        this.flashMode = builder.flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public void setTargetRotation(int rotation) {
        setTargetRotationInternal(rotation);
    }

    /**
     * Takes a picture into the file of the options. There is no camera behind this stand-in, so the
     * callback's onError is called on the executor with ERROR_INVALID_CAMERA and "no camera".
     */
    public void takePicture(final OutputFileOptions outputFileOptions, Executor executor,
                            final OnImageSavedCallback imageSavedCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                imageSavedCallback.onError(new ImageCaptureException(ERROR_INVALID_CAMERA,
                        "no camera", null));
            }
        });
    }

    /** Receives the outcome of takePicture. */
    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    /** Extra facts to write with the picture. */
    public static final class Metadata {
    }

    /** Where a picture is saved. */
    public static final class OutputFileOptions {
        private final File file;
        private final Metadata metadata;

        OutputFileOptions(File file, Metadata metadata) {
            this.file = file;
            this.metadata = metadata;
        }

        public static final class Builder {
            private final File file;
            private Metadata metadata = new Metadata();

            public Builder(File file) {
                this.file = file;
            }

            public Builder setMetadata(Metadata metadata) {
                this.metadata = metadata;
                return this;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file, metadata);
            }
        }
    }

    /** What a saved picture ended up as. */
    public static class OutputFileResults {
        private final Uri savedUri;

        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class Builder {
        int captureMode = CAPTURE_MODE_MINIMIZE_LATENCY;
        int flashMode = FLASH_MODE_OFF;
        int targetAspectRatio = AspectRatio.RATIO_DEFAULT;
        int targetRotation = 0;

        public Builder setCaptureMode(int captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            this.targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(this);
        }
    }
}
