/*
 * Stand-in for androidx.camera.core.Preview (CameraX camera-core), which no registry here serves.
 * A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.core;

/** Use case that shows camera frames on a surface. */
public final class Preview extends UseCase {
    private final int targetAspectRatio;
    private SurfaceProvider surfaceProvider;

    Preview(Builder builder) {
        super(builder.targetRotation);
        this.targetAspectRatio = builder.targetAspectRatio;
    }

    /** Sets where frames go; null stops the preview. Without a camera no frame is ever sent. */
    public void setSurfaceProvider(SurfaceProvider provider) {
        this.surfaceProvider = provider;
    }

    public void setTargetRotation(int rotation) {
        setTargetRotationInternal(rotation);
    }

    /** Gives the surface a preview draws on. */
    public interface SurfaceProvider {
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

        public Preview build() {
            return new Preview(this);
        }
    }
}
