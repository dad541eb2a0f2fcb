/*
 * Stand-in for androidx.camera.core.MeteringPoint (CameraX camera-core), which no registry here
 * serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.core;

/** A point in normalized (0..1) sensor-independent coordinates, with a size. */
public class MeteringPoint {
    private final float x;
    private final float y;
    private final float size;

    MeteringPoint(float x, float y, float size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
