/*
 * Stand-in for androidx.camera.core.SurfaceOrientedMeteringPointFactory (CameraX camera-core),
 * which no registry here serves. A camera is a device and is not rebuilt; only the members the
 * app calls are here.
 */
package androidx.camera.core;

/** Makes metering points from coordinates on a surface of the given size. */
public class SurfaceOrientedMeteringPointFactory {
    /** Default point size, as a fraction of the surface. */
    private static final float DEFAULT_POINT_SIZE = 0.15f;

    private final float width;
    private final float height;

    public SurfaceOrientedMeteringPointFactory(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** Normalizes (x, y) on the surface to 0..1, e.g. the centre of any surface gives (0.5, 0.5). */
    public final MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint(x / width, y / height, DEFAULT_POINT_SIZE);
    }
}
