/*
 * Caches one DashPathEffect and builds a new one only when the requested dash, gap or phase
 * differs from the last values.
 */
package com.pelritix.util.screenCrack;

import android.graphics.DashPathEffect;

class PaintCodeDashPathEffect {
    public DashPathEffect effect;
    public float dash;
    public float gap;
    public float phase;

    public PaintCodeDashPathEffect() {
    }

    public DashPathEffect get(float dash, float gap, float phase) {
        // The fields start at zero, so a first call of get(0, 0, 0) builds nothing and returns the
        // still-null effect.
        if (this.dash != dash || this.gap != gap || this.phase != phase) {
            this.dash = dash;
            this.gap = gap;
            this.phase = phase;
            this.effect = new DashPathEffect(new float[]{ dash, gap }, phase);
        }

        return this.effect;
    }
}
