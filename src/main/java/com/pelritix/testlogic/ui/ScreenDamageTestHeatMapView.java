/*
 * Custom view that draws two drawables at the same size and reveals the second one from the top
 * down in proportion to a level. setInit supplies the images and wraps the second in a vertical
 * ClipDrawable. setProgress stores the level and requests a redraw. onDraw then paints the first
 * image and the clipped second one over it, and draws nothing until a non-null first drawable has
 * been given.
 */
package com.pelritix.testlogic.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;

public class ScreenDamageTestHeatMapView extends View {
    public boolean setup = false;


    public Drawable beforeDrawable;
    public ClipDrawable afterDrawable;
    public int progress = 0;

    public ScreenDamageTestHeatMapView(Context context) {
        super(context);
        // Keeps onDraw enabled for this view.
        setWillNotDraw(false);
    }

    public ScreenDamageTestHeatMapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setCustomAttributes(context, attrs);
        setWillNotDraw(false);
    }

    public ScreenDamageTestHeatMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomAttributes(context, attrs);
        setWillNotDraw(false);
    }

    public final void setCustomAttributes(Context context, @Nullable AttributeSet attrs) {

    }

    /**
     * The value becomes the ClipDrawable level, which runs from 0 (second image hidden) to 10000
     * (fully shown). invalidate schedules the redraw that applies it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

    }

    public void setInit(Drawable before, Drawable after) {
        this.beforeDrawable = before;
        // TOP gravity with VERTICAL clipping shows the top part of the image, so level 5000
        // reveals its upper half over the heatmap.
        this.afterDrawable = after == null ? null : new ClipDrawable(after, Gravity.TOP, ClipDrawable.VERTICAL);


    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // afterDrawable is null when setInit had no second drawable; then only the heatmap is drawn.
        if (beforeDrawable != null) {

            // Bounds are reset on every draw to the measured size, so both images stretch to fill
            // the whole view even if it was resized.
            beforeDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            beforeDrawable.draw(canvas);
            if (afterDrawable != null) {
                afterDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
                afterDrawable.setLevel(progress);

                afterDrawable.draw(canvas);
            }
        }


    }

    public final void log(String message) {
        Log.d("ScreenDamageTestHeatMapView", message);
    }
}
