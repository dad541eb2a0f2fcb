/*
 * Stand-in for androidx.camera.video.VideoCapture (CameraX camera-video), which no registry here
 * serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.video;

import androidx.camera.core.UseCase;

/** Use case that feeds camera frames to a video output. */
public final class VideoCapture<T extends VideoOutput> extends UseCase {
    private final T output;

    VideoCapture(T output, int targetRotation) {
        super(targetRotation);
        this.output = output;
    }

    public static <T extends VideoOutput> VideoCapture<T> withOutput(T videoOutput) {
        return new Builder<>(videoOutput).build();
    }

    public T getOutput() {
        return output;
    }

    public static final class Builder<T extends VideoOutput> {
        private final T output;
        private int targetRotation = 0;

        public Builder(T videoOutput) {
            this.output = videoOutput;
        }

        public Builder<T> setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public VideoCapture<T> build() {
            return new VideoCapture<>(output, targetRotation);
        }
    }
}
