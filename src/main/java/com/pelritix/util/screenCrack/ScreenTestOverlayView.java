/*
 * A view that covers its whole area with a viewfinder drawn by RedBorderPreview.drawViewfinder,
 * passing its colours, line width, scale, direction flags, red-line flag and phase counter. Field
 * initialisers give the defaults, and XML styled attributes read in init may override them. The
 * direction and red-line setters redraw at once only when autoInvalidate is on. When isAnimated is
 * set, each onDraw steps the phase counter before drawing.
 */
package com.pelritix.util.screenCrack;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelritix.R;

public class ScreenTestOverlayView extends View {
    public boolean moveforward = false;
    public boolean moveback = false;
    public boolean isredline = true;
    public int redborder = Color.argb(255, 243, 3, 15);
    public int greenborder = Color.argb(255, 175, 237, 68);
    public int opacitycolor = Color.argb(90, 255, 255, 255);
    public int arrowcolor = Color.argb(255, 223, 254, 29);
    public float linewidth = 10;
    public float scaleviewfinder = 1;

    /**
     * Set only in onSizeChanged, so it is null until the view has been given a size.
     */
    public RectF overlayRect;

    public boolean autoInvalidate = false;
    public boolean isAnimated = false;

    /**
     * Under animation it runs 1, 21, 41 and so on, and RedBorderPreview receives it unchanged.
     */
    public long phaseCount = 1;

    public ScreenTestOverlayView(Context context) {
        super(context);
        init(null, 0);
    }

    public ScreenTestOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ScreenTestOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setMoveforward(boolean moveforward) {
        this.moveforward = moveforward;
        // Without autoInvalidate, the new value appears only at the next redraw caused elsewhere.
        if (autoInvalidate) {
            this.invalidate();
        }
    }

    public void setAutoInvalidate(boolean invalidate) {
        this.autoInvalidate = invalidate;
    }

    /**
     * This does not invalidate, and onDraw never invalidates itself, so the phase advances only
     * when something else triggers a redraw.
     */
    public void setIsAnimated(boolean animation) {
        this.isAnimated = animation;
    }

    public void setMoveback(boolean moveback) {
        this.moveback = moveback;
        if (autoInvalidate) {
            this.invalidate();
        }
    }

    public void setIsredline(boolean isredline) {
        this.isredline = isredline;
        if (autoInvalidate) {
            this.invalidate();
        }
    }

    public final void init(AttributeSet attrs, int defStyle) {
        // Each getter falls back to the field's current value, so an attribute absent from XML
        // keeps its initialiser default. recycle must come last because the array cannot be read
        // after it.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ScreenTestOverlayView, defStyle, 0);
        moveforward = typedArray.getBoolean(R.styleable.ScreenTestOverlayView_moveforward, moveforward);
        moveback = typedArray.getBoolean(R.styleable.ScreenTestOverlayView_moveback, moveback);
        isredline = typedArray.getBoolean(R.styleable.ScreenTestOverlayView_isredline, isredline);
        redborder = typedArray.getColor(R.styleable.ScreenTestOverlayView_redborder, redborder);
        greenborder = typedArray.getColor(R.styleable.ScreenTestOverlayView_greenborder, greenborder);
        opacitycolor = typedArray.getColor(R.styleable.ScreenTestOverlayView_opacitycolor, opacitycolor);
        arrowcolor = typedArray.getColor(R.styleable.ScreenTestOverlayView_arrowcolor, arrowcolor);
        linewidth = typedArray.getFloat(R.styleable.ScreenTestOverlayView_linewidth, linewidth);
        scaleviewfinder = typedArray.getFloat(R.styleable.ScreenTestOverlayView_scaleviewfinder, scaleviewfinder);
        typedArray.recycle();
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // The rect starts at the top-left corner and spans the full new width and height.
        this.overlayRect = new RectF(0, 0, newWidth, newHeight);
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // advance the dash phase so the viewfinder border appears to move
        if(isAnimated)
        {
            phaseCount += 20;
            // For example, after 500 animated frames the counter is 1 + 500 × 20 = 10001, which
            // exceeds 10000 and resets to 1.
            if (phaseCount > 10000) phaseCount = 1;
        }

        // Receives the counter after this frame's step, so the first animated frame draws with 21.
        RedBorderPreview.drawViewfinder(
                canvas,
                overlayRect,
                redborder,
                greenborder,
                opacitycolor,
                arrowcolor,
                linewidth,
                isredline,
                phaseCount,
                moveforward,
                moveback,
                scaleviewfinder ,
                0, 0);



    }

}
