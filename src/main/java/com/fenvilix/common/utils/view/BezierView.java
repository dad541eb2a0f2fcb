/*
 * Paints a filled panel that spans the view's full width from the top edge down to 100 pixels
 * above the bottom, with both lower corners rounded. The fill color is picked on every draw. It
 * uses the static color read from settings at construction first. Failing that, it uses a
 * remote-configured color when customisation is allowed. Otherwise it uses a resource color, which
 * is then stored in that static field.
 */
package com.fenvilix.common.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;

public class BezierView extends View {

    private Paint paint;
    /**
     * Shared by every instance; each constructor overwrites it with the settings color, and
     * resolveSecondaryColor may replace it with the resource color.
     */
    public static int secondaryColor;

    public BezierView(Context context) {
        super(context);
        initPaint(context);
    }

    public BezierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public BezierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        secondaryColor = parseSecondaryColor(context);
    }

    private int parseSecondaryColor(Context context) {
        return Color.parseColor((new SettingsAdapter(context)).getSecondaryColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Path path = new Path();
        int width = getWidth();
        // Example: a 400 by 300 view gives height 200, so the shape runs from (0,0) down to
        // (0,150), curves to (50,200), runs along to (350,200), curves to (400,150) and goes back
        // up to (400,0), leaving the lowest 100 pixels unpainted.
        int height = getHeight() - 100;
        int xy = 50;
        path.moveTo(0, 0);
        path.lineTo(0, height - xy);
        path.quadTo(0, height, xy, height);
        path.lineTo(width - xy, height);
        path.quadTo(width, height, width, height - xy);
        path.lineTo(width, 0);
        path.close();

        int color = resolveSecondaryColor(getContext());
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    private int resolveSecondaryColor(Context context) {
        int color;

        // Zero is treated as unset, so a stored value of 0 falls through to the config or resource
        // color.
        if (secondaryColor != 0 && isValidColor(secondaryColor)) {
            color = secondaryColor;
        } else if (FirebaseColor.isCustomisable(context)) {
            color = FirebaseColor.configValues.getSecondaryColor();
            // A zero or unparsable config value falls back to the settings string, the same source
            // read at construction.
            if (color == 0 || !isValidColor(color)) {
                color = Color.parseColor((new SettingsAdapter(context)).getSecondaryColor());
            }
        } else {
            color = context.getResources().getColor(R.color.main_body_text_color);
            secondaryColor = color;
        }

        return color;
    }

    private boolean isValidColor(int color) {
        boolean isValid = false;

        try {
            // Only the low 24 bits are formatted, so alpha is dropped and just the RGB part is
            // checked as a #RRGGBB string.
            String colorString = String.format("#%06X", (0xFFFFFF & color));
            Color.parseColor(colorString);
            isValid = true;
        } catch (IllegalArgumentException e) {
            // not a parsable color
        }

        return isValid;
    }
}
