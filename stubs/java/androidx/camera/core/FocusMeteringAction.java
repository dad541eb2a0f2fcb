/*
 * Stand-in for androidx.camera.core.FocusMeteringAction (CameraX camera-core), which no registry
 * here serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Which points to focus (AF), expose (AE) or white-balance (AWB) on. */
public final class FocusMeteringAction {
    public static final int FLAG_AF = 1;
    public static final int FLAG_AE = 1 << 1;
    public static final int FLAG_AWB = 1 << 2;

    private final List<MeteringPoint> afPoints;
    private final List<MeteringPoint> aePoints;
    private final List<MeteringPoint> awbPoints;

    FocusMeteringAction(Builder builder) {
        afPoints = Collections.unmodifiableList(new ArrayList<>(builder.afPoints));
        aePoints = Collections.unmodifiableList(new ArrayList<>(builder.aePoints));
        awbPoints = Collections.unmodifiableList(new ArrayList<>(builder.awbPoints));
    }

    public static class Builder {
        final List<MeteringPoint> afPoints = new ArrayList<>();
        final List<MeteringPoint> aePoints = new ArrayList<>();
        final List<MeteringPoint> awbPoints = new ArrayList<>();

        public Builder(MeteringPoint point, int meteringMode) {
            addPoint(point, meteringMode);
        }

        public Builder addPoint(MeteringPoint point, int meteringMode) {
            if ((meteringMode & FLAG_AF) != 0) {
                afPoints.add(point);
            }
            if ((meteringMode & FLAG_AE) != 0) {
                aePoints.add(point);
            }
            if ((meteringMode & FLAG_AWB) != 0) {
                awbPoints.add(point);
            }
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(this);
        }
    }
}
