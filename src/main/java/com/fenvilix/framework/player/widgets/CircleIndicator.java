/*
 * Draws a horizontal row of page-indicator dots: count circles spaced three radii apart, each
 * optionally tinted and outlined, with a solid dot over the one at index current. Three Paints
 * hold the drawing state: stroke for outlines, page fill for the unselected tint and fill for the
 * selected dot. Colors come from XML attributes or default to the primary color, taken from
 * resources or remote config, with the page tint blended 60% toward white; updateColors later
 * recomputes all three from one supplied fill color. onMeasure sizes the width for count dots with
 * one-radius gaps and the height for one diameter.
 */
package com.fenvilix.framework.player.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import com.fenvilix.ConfigValues;
import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;

public class CircleIndicator extends View {
    private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Serves both as dot size and as spacing unit, since centers sit 3 × radius apart.
     */
    private float radius;
    private boolean hasDarkBackground = false;

    private int count = 0;
    private int current = 0;


    private void drawFilledCircle(Canvas canvas) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();

        final float dX = paddingLeft + radius;
        final float dY = paddingTop + radius;
        // Selected dot center, e.g. radius 4, left padding 0, current 2: dX = 4, cX = 4 + 2 × 12 =
        // 28.
        final float cX = dX + current * (3f * radius);

        canvas.drawCircle(cX, dY, radius, paintFill);
    }

    private void drawStrokedCircles(Canvas canvas) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();

        final float dX = paddingLeft + radius;
        final float dY = paddingTop + radius;
        final float cX = dX;
        // The tint disc shrinks by half the stroke width so it fills up to the outline's inner
        // edge; e.g. radius 6 and stroke 2 give a disc of 5 under a stroke spanning 5 to 7.
        float tempRadius = radius;
        if (paintStroke.getStrokeWidth() > 0) {
            tempRadius -= paintStroke.getStrokeWidth() / 2;
        }
        for (int iLoop = 0; iLoop < count; iLoop++) {
            final float drawLong = cX + iLoop * (3f * radius);
            // A fully transparent page tint is skipped rather than drawn.
            if (paintPageFill.getAlpha() > 0) {
                canvas.drawCircle(drawLong, dY, tempRadius, paintPageFill);
            }
            // Outlines are drawn only when the stroke width is positive, detected through the
            // shrunken radius.
            if (tempRadius != radius) {
                canvas.drawCircle(drawLong, dY, radius, paintStroke);
            }
        }
    }

    private int getDefaultFillColor() {
        @ColorInt
        int defaultFillColor = getContext().getResources().getColor(R.color.primary_color);
        return FirebaseColor.isCustomisable(getContext()) ? FirebaseColor.configValues.getPrimaryColor() : defaultFillColor;
    }

    private int getDefaultPageFillColor() {
        @ColorInt
        int defaultPageFillColor = getContext().getResources().getColor(R.color.primary_color);
        defaultPageFillColor = FirebaseColor.isCustomisable(getContext()) ? FirebaseColor.configValues.getPrimaryColor() : defaultPageFillColor;
        // Blending 60% toward white lightens each channel, e.g. 0xFF0000FF becomes 0xFF9999FF,
        // since red and green become 0 × 0.4 + 255 × 0.6 = 153.
        defaultPageFillColor = ColorUtils.blendARGB(defaultPageFillColor, Color.WHITE, 0.6f);
        return defaultPageFillColor;
    }

    private int getDefaultPageFillColorOverride(int fillColor){
        @ColorInt
        int defaultPageFillColor = ColorUtils.blendARGB(fillColor, Color.WHITE, 0.6f);
        return defaultPageFillColor;
    }

    private int getDefaultStrokeColor() {
        @ColorInt
        int defaultStrokeColor = getContext().getResources().getColor(R.color.primary_color);
        return FirebaseColor.isCustomisable(getContext()) ? FirebaseColor.configValues.getPrimaryColor() : defaultStrokeColor;
    }

    private void initPaintStyles(TypedArray typedArray,
                                 final float defaultStrokeWidth,
                                 final int defaultFillColor,
                                 final int defaultStrokeColor,
                                 final int defaultPageFillColor) {

        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(typedArray.getColor(R.styleable.CircleIndicator_strokeColor, defaultStrokeColor));
        paintStroke.setStrokeWidth(typedArray.getDimension(R.styleable.CircleIndicator_strokeWidth, defaultStrokeWidth));
        paintStroke.setStrokeCap(Paint.Cap.ROUND);
        paintStroke.setStrokeJoin(Paint.Join.ROUND);
        // Called after the width is set, so the corner effect uses the resolved attribute width,
        // not the default.
        paintStroke.setPathEffect(new CornerPathEffect(getStrokeWidth()));

        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(typedArray.getColor(R.styleable.CircleIndicator_fillColor, defaultFillColor));

        paintPageFill.setColor(typedArray.getColor(R.styleable.CircleIndicator_pageColor, defaultPageFillColor));

    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCircleIndicatorStyle, false);
    }
    public CircleIndicator(Context context, AttributeSet attrs, boolean darkBlack) {
        this(context, attrs, R.attr.vpiCircleIndicatorStyle, darkBlack);
    }


    /**
     * Reads the default colors and sizes before initPaintStyles, which falls back to them for any
     * attribute the style does not set.
     */
    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, boolean darkBlack) {
        super(context, attrs, defStyleAttr);
        hasDarkBackground = darkBlack;

        ConfigValues configValues = new ConfigValues();
        configValues.fromSharedPreferences(getContext());

        // Retrieve styles attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator, defStyleAttr, 0);

        // Load defaults from resources
        final Resources res = getResources();
        final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);

        final int defaultFillColor = getDefaultFillColor();
        final int defaultStrokeColor = getDefaultStrokeColor();
        final int defaultPageFillColor = getDefaultPageFillColor();

        // Retrieve the colors to be used for this view
        initPaintStyles(typedArray, defaultStrokeWidth, defaultFillColor, defaultStrokeColor, defaultPageFillColor);
        radius = typedArray.getDimension(R.styleable.CircleIndicator_radius, defaultRadius);

        FirebaseColor.detectCircleIndicator((CircleIndicator) getRootView());

        // Recycled only after the paints and radius are read, since a recycled TypedArray must not
        // be read again.
        typedArray.recycle();
    }

    public int getCount() {
        return count;
    }

    public int getCurrent() {
        return current;
    }

    @ColorInt
    public int getFillColor() {
        return paintFill.getColor();
    }

    public float getRadius() {
        return radius;
    }

    @ColorInt
    public int getStrokeColor() {
        return paintStroke.getColor();
    }

    public float getStrokeWidth() {
        return paintStroke.getStrokeWidth();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no pages there is nothing to draw.
        if (count == 0) {
            return;
        }

        // An out-of-range index is pulled back to the last dot and this frame is skipped;
        // setCurrent's invalidate triggers the redraw, e.g. count 3 and current 5 become current
        // 2.
        if (current >= count) {
            setCurrent(count - 1);
            return;
        }

        drawStrokedCircles(canvas);
        drawFilledCircle(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureLong(widthMeasureSpec);
        int height = measureShort(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureLong(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            float longSize = (getPaddingLeft() + getPaddingRight());
            // Width is count diameters plus count − 1 one-radius gaps plus 1: count 3, radius 4,
            // no padding gives 24 + 8 + 1 = 33, just past the last dot's edge at 32.
            longSize += count * 2 * radius + (count - 1) * radius + 1;
            result = (int) longSize;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureShort(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // One diameter plus vertical padding plus 1, e.g. radius 4 gives 9.
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Only stores the value, with no layout or redraw request, so a new count shows after the next
     * setCurrent or other invalidation.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setCurrent(int current) {
        this.current = current;
        requestLayout();
        invalidate();
    }

    public void setFillColor(@ColorInt int fillColor) {
        paintFill.setColor(fillColor);
        invalidate();
    }

    /**
     * Only invalidates, so the measured size keeps the old radius until something requests a
     * layout.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setStrokeColor(@ColorInt int strokeColor) {
        paintStroke.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        paintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * A fill color of 0 resets all three paints to their defaults; any other fill becomes the
     * stroke color too, with the page tint derived from it by the same 60% white blend. If that
     * tint equals the fill, which happens for white, it is blended 60% toward the primary color so
     * the selected dot stays distinguishable.
     */
    public void updateColors(@ColorInt int fillColor){
        // Grab the primary color
        int primaryColor = getContext().getResources().getColor(R.color.primary_color);
        if(FirebaseColor.isCustomisable(getContext())) {
            primaryColor = FirebaseColor.configValues.getPrimaryColor();
        }

        // Fall back to the brand's primary color
        if(primaryColor == 0){
            @ColorInt int brandPrimaryColor = Color.parseColor(new SettingsAdapter(getContext()).getPrimaryColor());
            primaryColor = brandPrimaryColor; // set the color to the brand color for that theme
        }

        int strokeColor = getDefaultStrokeColor();
        int secondaryColor = getDefaultPageFillColor();

        // Reset to defaults if fill color is supplied with transparent black
        if(fillColor == 0){
            fillColor = getDefaultFillColor();
        } else {
            // if the fill color supplied, then we use the new fill color and blend it just like getDefaultPageFillColor()
            secondaryColor = getDefaultPageFillColorOverride(fillColor);
            strokeColor = fillColor;
        }

        // if assigned colors match then blend the primary color
        if(secondaryColor == fillColor){
            secondaryColor = ColorUtils.blendARGB(secondaryColor, primaryColor, 0.6f);
        }

        // Assign the appropriate values
        paintFill.setColor(fillColor);
        paintStroke.setColor(strokeColor);
        paintPageFill.setColor(secondaryColor);

        // refresh the drawable surface
        invalidate();
    }
}
