package com.fenvilix.common.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar split into equal segments; the enabled segments are filled, the others drawn faint (for
 * example three readings out of five taken).
 */
public class SegmentedProgressBar extends View {

    private static final int GAP_DP = 4;

    private final Paint enabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint disabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int divisions = 5;
    private List<Integer> enabledDivisions = new ArrayList<>();

    public SegmentedProgressBar(Context context) {
        this(context, null);
    }

    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabledPaint.setColor(Color.parseColor("#FF1565C0"));
        disabledPaint.setColor(Color.parseColor("#FFE0E0E0"));
    }

    public void setDivisions(int divisions) {
        this.divisions = Math.max(1, divisions);
        invalidate();
    }

    public void setEnabledDivisions(List<Integer> enabledDivisions) {
        this.enabledDivisions = enabledDivisions != null ? enabledDivisions : new ArrayList<>();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = GAP_DP * getResources().getDisplayMetrics().density;
        float width = (getWidth() - gap * (divisions - 1)) / divisions;
        for (int i = 0; i < divisions; i++) {
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), enabledDivisions.contains(i) ? enabledPaint : disabledPaint);
        }
    }
}
