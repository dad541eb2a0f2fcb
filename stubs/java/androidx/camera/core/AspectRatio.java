/*
 * Stand-in for androidx.camera.core.AspectRatio (CameraX camera-core), which no registry here
 * serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.core;

/** Target aspect ratios a use case may ask for. */
public final class AspectRatio {
    public static final int RATIO_DEFAULT = -1;
    public static final int RATIO_4_3 = 0;
    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
