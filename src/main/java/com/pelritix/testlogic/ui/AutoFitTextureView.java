/*
 * A TextureView that, once given a width-to-height ratio, measures itself as the largest size with
 * that ratio fitting inside the space its parent offers. Until a ratio is set, or if either part
 * is zero, it takes the full offered size. setAspectRatio stores the ratio and requests a new
 * layout so that onMeasure applies it.
 */
package com.pelritix.testlogic.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {
    public int mRatioWidth;
    public int mRatioHeight;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mRatioWidth = 0;
        this.mRatioHeight = 0;
    }

    public void setAspectRatio(int width, int height) {
        // Zero is allowed and turns ratio fitting off; negative values throw.
        if (width >= 0 && height >= 0) {
            this.mRatioWidth = width;
            this.mRatioHeight = height;
            this.requestLayout();
        } else {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (this.mRatioWidth != 0 && this.mRatioHeight != 0) {
            // Width is the limit when the ratio would need more width than offered. With 1080 x
            // 1920 offered and a 3:4 ratio, 1920 * 3 / 4 = 1440 is more than 1080, so the view
            // becomes 1080 x 1440. Integer division truncates any fraction.
            if (width < height * this.mRatioWidth / this.mRatioHeight) {
                this.setMeasuredDimension(width, width * this.mRatioHeight / this.mRatioWidth);
            } else {
                this.setMeasuredDimension(height * this.mRatioWidth / this.mRatioHeight, height);
            }
        } else {
            this.setMeasuredDimension(width, height);
        }

    }

}
