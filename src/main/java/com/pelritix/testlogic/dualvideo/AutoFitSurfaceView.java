package com.pelritix.testlogic.dualvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * SurfaceView that keeps the aspect ratio given to setAspectRatio, filling its space and cropping
 * the rest (centre crop). Ratios are given in sensor (landscape) order and are applied to the
 * view in whichever orientation it is laid out.
 */
public class AutoFitSurfaceView extends SurfaceView {
    private float aspectRatio = 0f;

    public AutoFitSurfaceView(Context context) {
        this(context, null);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the ratio width / height, e.g. 640 x 480 gives 4:3. Sizes must be positive.
     */
    public void setAspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Size cannot be negative");
        }
        aspectRatio = (float) width / (float) height;
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio == 0f) {
            setMeasuredDimension(width, height);
        } else {
            // Portrait views take the inverse ratio; the longer side grows so no border is left.
            float actualRatio = (width > height) ? aspectRatio : 1f / aspectRatio;
            int newWidth;
            int newHeight;
            if (width < height * actualRatio) {
                newHeight = height;
                newWidth = Math.round(height * actualRatio);
            } else {
                newWidth = width;
                newHeight = Math.round(width / actualRatio);
            }
            setMeasuredDimension(newWidth, newHeight);
        }
    }
}
