/*
 * Stand-in for androidx.camera.core.ImageAnalysis (CameraX camera-core), which no registry here
 * serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.core;

/** Use case that hands camera frames to an analyzer; without a camera no frame comes. */
public final class ImageAnalysis extends UseCase {
    private final int targetAspectRatio;

    ImageAnalysis(Builder builder) {
        super(builder.targetRotation);
        this.targetAspectRatio = builder.targetAspectRatio;
    }

    public static final class Builder {
        int targetAspectRatio = AspectRatio.RATIO_DEFAULT;
        int targetRotation = 0;

        public Builder setTargetAspectRatio(int aspectRatio) {
            this.targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(this);
        }
    }
}
