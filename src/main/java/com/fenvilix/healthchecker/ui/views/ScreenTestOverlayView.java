/*
 * A full-size overlay view that hands all drawing to InhancePreview.drawViewfinder, passing a
 * rectangle covering the view plus colours, line width, scale and direction flags. Those values
 * come from XML attributes, with the field initialisers as defaults, and three flags can be
 * changed later through setters. With autoInvalidate on, those setters request a redraw.
 * isAnimated only advances a phase counter on each draw and never schedules redraws itself.
 */
package com.fenvilix.healthchecker.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilix.healthchecker.R;

public class ScreenTestOverlayView extends View {

    //define attributes
    private boolean moveforward = false;
    private boolean moveback = false;
    private boolean isredline = true;
    private int redborder = Color.argb(255,243,3,15);
    private int greenborder = Color.argb(255,175,237,68);
    private int opacitycolor = Color.argb(90,255, 255, 255);
    private int arrowcolor = Color.argb(255,223, 254, 29);
    private float linewidth = 10;
    private float scaleviewfinder = 1;
    private boolean autoInvalidate = false;
    private boolean isAnimated = false;
    /**
     * The phase passed to drawViewfinder; it advances only while isAnimated is set.
     */
    private long phaseCount = 1;

    //calculated field for drawviewfinder function
    RectF overlayRect;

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

    /**
     * Reads each attribute with the current field value as its fallback, so omitted attributes
     * keep the defaults declared above; attrs is null from the one-argument constructor.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ScreenTestOverlayView, defStyle, 0);

        moveforward = a.getBoolean(R.styleable.ScreenTestOverlayView_moveforward,moveforward);
        moveback = a.getBoolean(R.styleable.ScreenTestOverlayView_moveback,moveback);
        isredline = a.getBoolean(R.styleable.ScreenTestOverlayView_isredline,isredline);
        redborder = a.getColor(R.styleable.ScreenTestOverlayView_redborder,redborder);
        greenborder = a.getColor(R.styleable.ScreenTestOverlayView_greenborder,greenborder);
        opacitycolor = a.getColor(R.styleable.ScreenTestOverlayView_opacitycolor,opacitycolor);
        arrowcolor = a.getColor(R.styleable.ScreenTestOverlayView_arrowcolor,arrowcolor);
        linewidth = a.getFloat(R.styleable.ScreenTestOverlayView_linewidth,linewidth);
        scaleviewfinder = a.getFloat(R.styleable.ScreenTestOverlayView_scaleviewfinder,scaleviewfinder);

        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(isAnimated){
            // Starting from 1, the phase runs 21, 41 … 9981; the next step, 10001, exceeds the
            // limit and wraps back to 1.
            phaseCount+=20;
            if (phaseCount > 10000)
            {
                phaseCount = 1;
            }
        }

        // overlayRect stays null until the first size change and is passed as it is.
        InhancePreview.drawViewfinder(canvas,overlayRect,redborder,greenborder,opacitycolor,arrowcolor,
                linewidth, isredline, phaseCount,moveforward,moveback,scaleviewfinder,0,0);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilt on every resize to cover the whole view, e.g. 0, 0, 720, 1280.
        overlayRect = new RectF(0, 0, w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    // auto invalidate after properties are changed
    // @para - autoInvalidate to be set - default false
    public void setAutoInvalidate(boolean autoInvalidate){
        this.autoInvalidate = autoInvalidate;
    }

    /**
     * Requests no redraw, even with autoInvalidate on.
     */
    public void setIsAnimated(boolean isAnimated){
        this.isAnimated = isAnimated;
    }

    public void setIsredline(boolean isredline){
        this.isredline = isredline;
        if(autoInvalidate) invalidate();
    }

    public void setMoveback(boolean moveback){
        this.moveback = moveback;
        if(autoInvalidate) invalidate();
    }

    public void setMoveforward(boolean moveforward){
        this.moveforward = moveforward;
        if(autoInvalidate) invalidate();
    }


}
