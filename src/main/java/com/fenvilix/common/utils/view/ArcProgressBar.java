/*
 * Custom view drawing a gauge: a partial circle whose coloured portion is progress divided by max
 * of the arc angle. A main value text is centred inside it, with a health-status line above and an
 * optional battery-capacity line below. Styling starts from the ArcProgress XML attributes and can
 * be changed through setters, each of which invalidates. The overridden invalidate() rebuilds both
 * paints, so every change in size, stroke or colour reaches the next onDraw. Bounds are fixed in
 * onMeasure, and most fields round-trip through a Bundle on save and restore.
 */
package com.fenvilix.common.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.utils.ProgressBarUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ArcProgressBar extends View {

    /**
     * Shared by both arcs; onDraw recolours it before each drawArc.
     */
    public Paint arcPaint;
    /**
     * Set in onMeasure to the view size inset by half the stroke width on every side, so the
     * round-capped stroke is not clipped.
     */
    public RectF arcBounds = new RectF();

    public float strokeWidth;
    public float batteryCapacityTextSize;
    public String batteryCapacityText = "";
    public String healthStatusText = "%";
    public float healthStatusTextSize;
    public float healthStatusTextPadding;
    public float textSize;
    public int textColor;
    /**
     * Null means onDraw fills it from progress on its next pass and then keeps that value.
     */
    public String text;
    /**
     * Kept to one decimal and no greater than max by setProgress.
     */
    public float progress = 0;
    public int max;
    protected Paint textPaint;
    public final int defaultUnfinishedStrokeColor = Color.rgb(72, 106, 176);
    /**
     * Field initializers run after the View constructor, so getResources() is already usable here;
     * 100 dp becomes the suggested minimum width and height.
     */
    public final int defaultMinimumSize = (int) ProgressBarUtils.dp2px(getResources(), 100);
    public int finishedStrokeColor;
    public int unfinishedStrokeColor;
    public float defaultTextSize = ProgressBarUtils.sp2px(getResources(), 40);
    public final float defaultHealthStatusTextSize = ProgressBarUtils.sp2px(getResources(), 15);

    public final float defaultHealthStatusTextPadding = ProgressBarUtils.dp2px(getResources(), 30);
    /**
     * Empty string used when the XML gives no health status text.
     */
    public final String defaultHealthStatusText;
    public final float defaultBatteryCapacityTextSize;
    public final float defaultStrokeWidth;
    /**
     * Total sweep in degrees; the default of 288 leaves a 72-degree gap centred at the bottom.
     */
    public float arcAngle;
    public float arcInset;

    /**
     * Bundle keys for saving and restoring state; the View's own state is nested under
     * KEY_SAVED_INSTANCE.
     */
    public static final String KEY_SAVED_INSTANCE = "saved_instance";
    public static final String KEY_STROKE_WIDTH = "stroke_width";
    public static final String KEY_HEALTH_STATUS_TEXT_SIZE = "health_status_text_size";
    public static final String KEY_HEALTH_STATUS_TEXT_PADDING = "health_status_text_padding";
    public static final String KEY_BATTERY_CAPACITY_TEXT_SIZE = "batteryCapacity_text_size";
    public static final String KEY_BATTERY_CAPACITY_TEXT = "batteryCapacity_text";
    public static final String KEY_TEXT_SIZE = "text_size";
    public static final String KEY_TEXT_COLOR = "text_color";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_MAX = "max";
    public static final String KEY_FINISHED_STROKE_COLOR = "finished_stroke_color";
    public static final String KEY_UNFINISHED_STROKE_COLOR = "unfinished_stroke_color";
    public static final String KEY_ARC_ANGLE = "arc_angle";
    public static final String KEY_HEALTH_STATUS = "health_status";


    public ArcProgressBar(final Context context) {
        this(context, null);
    }

    public ArcProgressBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.defaultHealthStatusText = "";
        defaultBatteryCapacityTextSize = ProgressBarUtils.sp2px(getResources(), 10);
        defaultStrokeWidth = ProgressBarUtils.dp2px(getResources(), 4);

        // Reads XML attributes against the ArcProgress styleable. Recycling right after
        // initByAttributes returns the TypedArray to the pool, so it must not be kept.
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArcProgress, defStyleAttr,
                0);
        initByAttributes(attributes);
        attributes.recycle();

        // Runs again after the attributes are read: setMax and setProgress inside initByAttributes
        // already call invalidate(), which builds the paints before strokeWidth and the text sizes
        // are known.
        initPainters();
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public String getBatteryCapacityText() {
        return batteryCapacityText;
    }

    public float getBatteryCapacityTextSize() {
        return batteryCapacityTextSize;
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public String getHealthStatusText() {
        return healthStatusText;
    }

    public float getHealthStatusTextPadding() {
        return healthStatusTextPadding;
    }

    public float getHealthStatusTextSize() {
        return healthStatusTextSize;
    }

    public int getMax() {
        return max;
    }

    public float getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public int getSuggestedMinimumHeight() {
        return defaultMinimumSize;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        return defaultMinimumSize;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    public void initByAttributes(final TypedArray attributes) {
        finishedStrokeColor = attributes.getColor(R.styleable.ArcProgress_arc_finished_color, Color.WHITE);
        unfinishedStrokeColor = attributes.getColor(R.styleable.ArcProgress_arc_unfinished_color, defaultUnfinishedStrokeColor);
        textColor = attributes.getColor(R.styleable.ArcProgress_arc_text_color, Color.BLACK);
        textSize = attributes.getDimension(R.styleable.ArcProgress_arc_text_size, defaultTextSize);
        arcAngle = attributes.getFloat(R.styleable.ArcProgress_arc_angle, 360 * 0.8f);
        // Max is set before progress so setProgress wraps against the XML max, not the initial 0.
        setMax(attributes.getInt(R.styleable.ArcProgress_arc_max, 100));
        setProgress(attributes.getFloat(R.styleable.ArcProgress_arc_progress, 0));
        strokeWidth = attributes.getDimension(R.styleable.ArcProgress_arc_stroke_width, defaultStrokeWidth);
        healthStatusTextSize = attributes.getDimension(R.styleable.ArcProgress_arc_health_status_text_size, defaultHealthStatusTextSize);
        // An absent or empty attribute falls back to defaultHealthStatusText.
        healthStatusText = TextUtils.isEmpty(attributes.getString(R.styleable.ArcProgress_arc_health_status_text)) ? defaultHealthStatusText : attributes.getString(R.styleable.ArcProgress_arc_health_status_text);
        healthStatusTextPadding = attributes.getDimension(R.styleable.ArcProgress_arc_health_status_text_padding, defaultHealthStatusTextPadding);
        batteryCapacityTextSize = attributes.getDimension(R.styleable.ArcProgress_arc_battery_capacity_text_size, defaultBatteryCapacityTextSize);
        // May be null when absent; onDraw then skips the capacity line.
        batteryCapacityText = attributes.getString(R.styleable.ArcProgress_arc_battery_capacity_text);
    }

    public void initPainters() {
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        arcPaint = new Paint();
        // Only the initial colour; onDraw sets the unfinished and finished colours before each
        // arc.
        arcPaint.setColor(defaultUnfinishedStrokeColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

    }

    @Override
    public void invalidate() {
        // Every invalidate, including each setter's, replaces both paints so the current
        // strokeWidth, textColor and textSize apply.
        initPainters();
        super.invalidate();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Canvas angles run clockwise from 3 o'clock, so 270 is the top. With arcAngle 288 the arc
        // starts at 126 and ends at 414, which is 54.
        final float startAngle = 270 - arcAngle / 2f;
        // Example: progress 50 of max 100 on a 288-degree arc sweeps 144 degrees.
        final float finishedSweepAngle = progress / (float) getMax() * arcAngle;
        float finishedStartAngle = startAngle;
        if (progress == 0) {
            finishedStartAngle = 0.01f;
        }
        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(arcBounds, startAngle, arcAngle, false, arcPaint);

        int color;
        // The finished arc takes the remote-config tertiary colour when
        // FirebaseColor.isCustomisable allows it, and the tertiary_color resource otherwise.
        int normalColor = getContext().getResources().getColor(R.color.tertiary_color);
        if(FirebaseColor.isCustomisable(getContext())) {
            color = FirebaseColor.configValues.getTertiaryColor();
        } else {
            color = normalColor;
        }
        arcPaint.setColor(color);
        canvas.drawArc(arcBounds, finishedStartAngle, finishedSweepAngle, false, arcPaint);
        // The generated text is stored, so later progress changes keep showing it until
        // setText(null). For example, 42.5 shows as "42.5%".
        if (text == null) {
            text = new DecimalFormat("0.#").format(progress) + "%";
        }


        if (!TextUtils.isEmpty(text)) {
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);

            // Ascent is negative, so this is descent minus the ascent's size. Subtracting it
            // lowers the baseline so the glyphs themselves are centred: height 400, ascent -37 and
            // descent 10 give -27 and a baseline of 213.5.
            final float textHeight = textPaint.descent() + textPaint.ascent();
            final float textBaseline = (getHeight() - textHeight) / 2.0f;
            canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2.0f, textBaseline, textPaint);

            textPaint.setTextSize(healthStatusTextSize);
            // Fake bold stays on for the capacity line too, until the next invalidate rebuilds the
            // paint.
            textPaint.setFakeBoldText(true);
            final float healthStatusTextHeight = textPaint.descent() + textPaint.ascent();
            // Sits above the main text: height 400, main -27, status -10 and padding 90 give (400
            // - 10 - 27 - 90) / 2 = 136.5.
            final float healthStatusTextBaseline = (getHeight() + healthStatusTextHeight + textHeight - healthStatusTextPadding) / 2.0f;
            canvas.drawText(healthStatusText, (getWidth() - textPaint.measureText(healthStatusText)) / 2.0f, healthStatusTextBaseline, textPaint);

            textPaint.setTextSize(batteryCapacityTextSize);
            final float textCapacityHeight = textPaint.descent() + textPaint.ascent();
            // Sits below the main text: with a capacity height of -7, (400 + 27 + 7 + 10 + 40) / 2
            // = 242.
            final float textCapacityBaseline = (getHeight() - textHeight - textCapacityHeight - healthStatusTextHeight + 40) / 2f;
            if (!TextUtils.isEmpty(getBatteryCapacityText())) {
                canvas.drawText(getBatteryCapacityText(), (getWidth() - textPaint.measureText(getBatteryCapacityText())) / 2.0f, textCapacityBaseline, textPaint);
            }
        }

        // Recomputed here only if onMeasure left it at zero.
        if (arcInset == 0) {
            arcInset = getWidth() / 2f * (float) (1 - Math.cos((360 - arcAngle) / 2f / 180f * Math.PI));
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        arcBounds.set(strokeWidth / 2f, strokeWidth / 2f, width - (strokeWidth / 2f), MeasureSpec.getSize(heightMeasureSpec) - (strokeWidth / 2f));
        // Distance from the bottom of the circle up to the chord joining the arc's ends: width 300
        // and arcAngle 288 give 150 × (1 - cos 36°) ≈ 28.6.
        arcInset = width / 2f * (float) (1 - Math.cos((360 - arcAngle) / 2f / 180f * Math.PI));
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // Only a Bundle from onSaveInstanceState is unpacked; any other state goes straight to the
        // superclass.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            strokeWidth = bundle.getFloat(KEY_STROKE_WIDTH);
            healthStatusTextSize = bundle.getFloat(KEY_HEALTH_STATUS_TEXT_SIZE);
            healthStatusTextPadding = bundle.getFloat(KEY_HEALTH_STATUS_TEXT_PADDING);
            batteryCapacityTextSize = bundle.getFloat(KEY_BATTERY_CAPACITY_TEXT_SIZE);
            batteryCapacityText = bundle.getString(KEY_BATTERY_CAPACITY_TEXT);
            textSize = bundle.getFloat(KEY_TEXT_SIZE);
            textColor = bundle.getInt(KEY_TEXT_COLOR);
            // Max is restored before progress so the wrap in setProgress uses the saved max. A
            // missing key reads 0, which setMax ignores.
            setMax(bundle.getInt(KEY_MAX));
            setProgress(bundle.getFloat(KEY_PROGRESS));
            finishedStrokeColor = bundle.getInt(KEY_FINISHED_STROKE_COLOR);
            unfinishedStrokeColor = bundle.getInt(KEY_UNFINISHED_STROKE_COLOR);
            arcAngle = bundle.getFloat(KEY_ARC_ANGLE);
            healthStatusText = bundle.getString(KEY_HEALTH_STATUS);
            // Rebuilds the paints because the fields above were set directly, without the setters'
            // invalidate().
            initPainters();

            super.onRestoreInstanceState(bundle.getParcelable(KEY_SAVED_INSTANCE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SAVED_INSTANCE, super.onSaveInstanceState());
        bundle.putFloat(KEY_STROKE_WIDTH, getStrokeWidth());
        bundle.putFloat(KEY_HEALTH_STATUS_TEXT_SIZE, getHealthStatusTextSize());
        bundle.putFloat(KEY_HEALTH_STATUS_TEXT_PADDING, getHealthStatusTextPadding());
        bundle.putFloat(KEY_BATTERY_CAPACITY_TEXT_SIZE, getBatteryCapacityTextSize());
        bundle.putString(KEY_BATTERY_CAPACITY_TEXT, getBatteryCapacityText());
        bundle.putFloat(KEY_TEXT_SIZE, getTextSize());
        bundle.putInt(KEY_TEXT_COLOR, getTextColor());
        bundle.putFloat(KEY_PROGRESS, getProgress());
        bundle.putInt(KEY_MAX, getMax());
        bundle.putInt(KEY_FINISHED_STROKE_COLOR, getFinishedStrokeColor());
        bundle.putInt(KEY_UNFINISHED_STROKE_COLOR, getUnfinishedStrokeColor());
        bundle.putFloat(KEY_ARC_ANGLE, getArcAngle());
        bundle.putString(KEY_HEALTH_STATUS, getHealthStatusText());
        return bundle;
    }

    public void setArcAngle(final float arcAngle) {
        this.arcAngle = arcAngle;
        invalidate();
        requestLayout();
    }

    public void setBatteryCapacityText(String batteryCapacityNumber) {
        // Appends the unit: "4000" is drawn as "4000mAh", and a null argument becomes "nullmAh".
        this.batteryCapacityText = batteryCapacityNumber + "mAh";
        invalidate();
        requestLayout();
    }

    public void setBatteryCapacityTextSize(final float batteryCapacityTextSize) {
        this.batteryCapacityTextSize = batteryCapacityTextSize;
        invalidate();
        requestLayout();
    }

    public void setDefaultText() {
        // Unlike the automatic text in onDraw, this form has no percent sign.
        text = new DecimalFormat("0.#").format(progress);
        invalidate();
    }

    public void setFinishedStrokeColor(final int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
        requestLayout();
    }

    public void setHealthStatusText(final String healthStatusText) {
        this.healthStatusText = healthStatusText;
        invalidate();
        requestLayout();
    }

    public void setHealthStatusTextPadding(final float healthStatusTextPadding) {
        this.healthStatusTextPadding = healthStatusTextPadding;
        invalidate();
        requestLayout();
    }

    public void setHealthStatusTextSize(final float healthStatusTextSize) {
        this.healthStatusTextSize = healthStatusTextSize;
        invalidate();
        requestLayout();
    }

    public void setMax(final int max) {
        // Zero or negative values are ignored, keeping the previous max.
        if (max > 0) {
            this.max = max;
            invalidate();
            requestLayout();
        }
    }

    public void setProgress(float progress) {
        // Rounds to one decimal with a US format so the output always uses a dot that
        // Float.parseFloat accepts: 42.46 becomes 42.5.
        final String formatProgress = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(progress);
        this.progress = Float.parseFloat(formatProgress);
        // Values above max wrap rather than clamp: 150 with max 100 becomes 50, and exactly max is
        // kept.
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
        invalidate();
        requestLayout();
    }

    public void setStrokeWidth(final float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
        requestLayout();
    }

    public void setText(final String text) {
        this.text = text;
        invalidate();
        requestLayout();
    }

    public void setTextColor(final int textColor) {
        this.textColor = textColor;
        invalidate();
        requestLayout();
    }

    public void setTextSize(final float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setUnfinishedStrokeColor(final int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        invalidate();
        requestLayout();
    }

}
