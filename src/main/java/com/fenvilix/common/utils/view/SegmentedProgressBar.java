package com.fenvilix.common.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fenvilix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar cut into equal divisions; the enabled ones are filled, the others drawn faint.
 */
public class SegmentedProgressBar extends View {

    private static final int DEFAULT_DIVISIONS = 3;

    private final Paint enabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint disabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int divisions = DEFAULT_DIVISIONS;
    private final List<Integer> enabledDivisions = new ArrayList<>();

    public SegmentedProgressBar(Context context) {
        this(context, null);
    }

    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int colour = ContextCompat.getColor(context, R.color.secondary_color);
        enabledPaint.setColor(colour);
        disabledPaint.setColor(colour);
        disabledPaint.setAlpha(0x33);
    }

    public void setDivisions(int divisions) {
        this.divisions = Math.max(1, divisions);
        invalidate();
    }

    public void setEnabledDivisions(List<Integer> enabledDivisions) {
        this.enabledDivisions.clear();
        if (enabledDivisions != null) {
            this.enabledDivisions.addAll(enabledDivisions);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = getResources().getDisplayMetrics().density * 2;
        float width = (getWidth() - gap * (divisions - 1)) / divisions;
        for (int i = 0; i < divisions; i++) {
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(),
                    enabledDivisions.contains(i) ? enabledPaint : disabledPaint);
        }
    }
}
