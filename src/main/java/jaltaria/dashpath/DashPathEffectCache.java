/*
 * Caches a single DashPathEffect and rebuilds it only when the on interval, off interval or phase
 * changes.
 */
package jaltaria.dashpath;

import android.graphics.DashPathEffect;

public class DashPathEffectCache {
    public float intervalOn;
    public float intervalOff;
    public float phase;
    public DashPathEffect dashEffect;

    public DashPathEffect obtainDashPathEffect(float onInterval, float offInterval, float phase) {
        // Float equality compares against the last call's values; identical arguments return the
        // same instance.
        if (intervalOn != onInterval || intervalOff != offInterval || this.phase != phase) {
            this.intervalOn = onInterval;
            this.intervalOff = offInterval;
            this.phase = phase;
            this.dashEffect = new DashPathEffect(new float[]{intervalOn, intervalOff}, phase);
        }
        return dashEffect;
    }
}
