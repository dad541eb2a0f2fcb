/*
 * Stand-in for androidx.camera.core.ImageCapture (CameraX camera-core), which no registry here
 * serves. A camera is a device and is not rebuilt: bound to a camera of the phone, takePicture
 * writes a plain grey JPEG to the requested file and reports it saved; unbound (the phone lacks the
 * lens), it reports "no camera" through the callback. Only the members the app calls are here.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
     * Takes a picture into the file of the options, on the executor: a plain grey 640x480 JPEG
     * then onImageSaved when bound to a camera, otherwise onError with ERROR_INVALID_CAMERA and
     * "no camera" (or ERROR_FILE_IO when the file cannot be written).
     */
    public void takePicture(final OutputFileOptions outputFileOptions, Executor executor,
                            final OnImageSavedCallback imageSavedCallback) {
        final boolean bound = getCameraId() != null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!bound) {
                    imageSavedCallback.onError(new ImageCaptureException(ERROR_INVALID_CAMERA,
                            "no camera", null));
                    return;
                }
                Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.GRAY);
                try (FileOutputStream out = new FileOutputStream(outputFileOptions.file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    imageSavedCallback.onError(new ImageCaptureException(ERROR_FILE_IO, e.getMessage(), e));
                    return;
                }
                imageSavedCallback.onImageSaved(new OutputFileResults(Uri.fromFile(outputFileOptions.file)));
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
