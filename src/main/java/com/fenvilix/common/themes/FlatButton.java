/*
 * Themed button that builds its own background from a pair of colors, [0] for the fill and [1] for
 * the text. applyAttributes reads the styled attributes, darkens the fill for the pressed ripple,
 * and builds the resting drawable according to the shape code. It wraps the result in ripples
 * inside a state list. setCustomerTheme loads a theme's colors and then reruns applyAttributes
 * with no attributes, which keeps those colors. enableProgress and disableProgress swap the button
 * for a spinner in its parent and disable or re-enable a whole view tree.
 */
package com.fenvilix.common.themes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;

public class FlatButton extends AppCompatButton {

    public ThemeManager themeManager;
    /**
     * Shape code from the shape attribute: 1 oval, masking a bitmap background when there is one,
     * 2 ring, 3 tint the existing background, anything else a rectangle.
     */
    public int shape;
    /**
     * Optional drawable for the pressed state; when null only the wildcard entry is added.
     */
    public Drawable pressedDrawable;
    /**
     * Set by applyAttributes; enableProgress also reads both entries.
     */
    public int[] colors;
    /**
     * GradientDrawable.setCornerRadius takes pixels, so this is 3 px at any screen density.
     */
    public int cornerRadius = 3;
    public int textPadding = 10;
    public int customerTheme;
    public ProgressBar progressBar = null;
    /**
     * Keeps the first bitmap background seen, so later passes mask the original rather than the
     * already masked result.
     */
    private Drawable sourceBackground = null;

    public FlatButton(Context context) {
        super(context);
        applyAttributes(null);
    }

    public FlatButton  (Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public FlatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    public final void applyAttributes(AttributeSet attrs) {
        // Skips all setup in the layout editor preview, leaving themeManager and colors null.
        if (isInEditMode()) return;

        themeManager = new ThemeManager(getContext());

        if ((attrs != null)) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Inhance);
            // The theme is stored as an ordinal; the default is THEME_CUSTOMER's ordinal.
            customerTheme = a.getInt(R.styleable.Inhance_customerTheme, Theme.THEME_CUSTOMER.ordinal());
            // Set default state colors first.
            colors = themeManager.getFlatButtonColors(customerTheme);
            // If customer has set a background color, then overwrite it. Otherwise, stick with the
            // theme's background color.
            colors[0] = a.getColor(R.styleable.Inhance_customerBackgroundColor, colors[0]);
            // If customer has set a foreground color, then overwrite it. Otherwise, stick with the
            // theme's foreground color.
            colors[1] = a.getColor(R.styleable.Inhance_customerForegroundColor, colors[1]);
            textPadding = a.getDimensionPixelSize(R.styleable.Inhance_textPadding, textPadding);
            shape = a.getInt(R.styleable.Inhance_shape, shape);
            // Null when the attribute is absent, which leaves the pressed entry out below.
            pressedDrawable = a.getDrawable(R.styleable.Inhance_pressed);

            a.recycle();
        }
        else if (colors == null) {  // Set the colors to the default one first time if no attrs.
            // Only reached with no attributes and no colors yet; setCustomerTheme loads colors
            // before calling here, so its theme is not reset to the customer one.
            colors = themeManager.getFlatButtonColors(Theme.THEME_CUSTOMER.ordinal());
        }

        // Darken the base color by 0.8 to get the pressed color.
        float[] pc_hsv = new float[3];
        Color.colorToHSV(colors[0], pc_hsv);
        // Scales only HSV value, e.g. value 1.0 becomes 0.8, with hue and saturation unchanged.
        pc_hsv[2] = pc_hsv[2] * 0.8f;
        int pressedColor = Color.HSVToColor(pc_hsv);

        // The drawable to show as the default item.
        Drawable drawable;

        switch (shape) {     // Cut the image.
            case 1: // Circlular
                // After the first pass getBackground returns the StateListDrawable set below, not
                // a BitmapDrawable, so the saved source is preferred.
                Drawable d = (sourceBackground != null) ? sourceBackground : getBackground();
                if(d != null && d instanceof BitmapDrawable){
                    sourceBackground = d;
                    BitmapDrawable bd = (BitmapDrawable) d;
                    int w = bd.getIntrinsicWidth();
                    int h = bd.getIntrinsicHeight();

                    Bitmap tempBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas tempCanvas = new Canvas(tempBitmap);

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // DST_IN keeps destination pixels only where the mask is opaque, cutting the
                    // source to the mask's shape.
                    PorterDuffXfermode maskXfer = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
                    paint.setXfermode(maskXfer);

                    d.setBounds(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight());

                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(colors[0]);
                    gradientDrawable.setCornerRadius(cornerRadius);
                    gradientDrawable.setShape(getShapeType());
                    gradientDrawable.setStroke(0,0);
                    // The mask is inset 10 px per side, e.g. a 100x100 bitmap keeps an 80x80 oval
                    // at its center.
                    gradientDrawable.setBounds(10, 10, tempCanvas.getWidth()-10, tempCanvas.getHeight()-10);

                    Bitmap bmSource = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bmSource);
                    d.draw(c);

                    Bitmap bmMask = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    c = new Canvas(bmMask);
                    gradientDrawable.draw(c);

                    // Order matters: the source is drawn first as the destination, then the mask
                    // drawn with DST_IN clears everything outside the oval.
                    tempCanvas.drawBitmap(bmSource, 0, 0, null);
                    tempCanvas.drawBitmap(bmMask, 0, 0, paint);
                    paint.setXfermode(null);

                    // Only the intermediate bitmaps are recycled; tempBitmap backs the returned
                    // drawable.
                    bmMask.recycle();
                    bmSource.recycle();
                    drawable = new BitmapDrawable(getResources(), tempBitmap);
                }
                else{
                    // Without a bitmap background the oval is a solid shape in the base color.
                    GradientDrawable gDrawable = new GradientDrawable();
                    gDrawable.setColor(colors[0]);
                    gDrawable.setCornerRadius(cornerRadius);
                    gDrawable.setShape(getShapeType());
                    gDrawable.setStroke(0, 0);
                    drawable = gDrawable;
                }
                break;

            case 3: // Tint the existing background
                // SRC_IN keeps the background's alpha shape but paints every visible pixel in the
                // base color; on later passes this is the previously set state list.
                Drawable tiled = getBackground();
                if(tiled != null)
                    tiled.setColorFilter(colors[0], android.graphics.PorterDuff.Mode.SRC_IN);
                drawable = tiled;
                break;

            default: // Plain gradient in the configured shape
                GradientDrawable gradient = new GradientDrawable();
                gradient.setColor(colors[0]);
                gradient.setCornerRadius(cornerRadius);
                gradient.setShape(getShapeType());
                gradient.setStroke(0, 0);
                drawable = gradient;
                break;
        }

        // Pressed must be added before the wildcard, since StateListDrawable uses the first
        // matching entry and the wildcard matches every state.
        StateListDrawable stateList = new StateListDrawable();

            if (pressedDrawable != null) {
                stateList.addState(
                        new int[] { android.R.attr.state_pressed },
                        new RippleDrawable(ColorStateList.valueOf(pressedColor), pressedDrawable, null));
            }

            // Both entries are ripples in the pressed color, so touch feedback appears even
            // without a pressed drawable.
            stateList.addState(
                    StateSet.WILD_CARD,
                    new RippleDrawable(ColorStateList.valueOf(pressedColor), drawable, null));

        setBackground(stateList);

        setTextColor(colors[1]);
        setAllCaps(false);
    }

    /**
     * Undoes enableProgress: removes the spinner if any, shows the button and re-enables every
     * view under rootView.
     */
    public void disableProgress(View rootView) {
        ViewGroup parentLayout = (ViewGroup) getParent();
        if (progressBar != null) {
            parentLayout.removeView(progressBar);
            progressBar = null;
        }
        setVisibility(View.VISIBLE);
        setChildrenEnabled(rootView, true);
    }

    /**
     * Any earlier spinner is removed first, so repeated calls leave only one in the parent.
     */
    public void enableProgress(View rootView) {
        ViewGroup parentLayout = (ViewGroup) getParent();
        if (progressBar != null) {
            parentLayout.removeView(progressBar);
            progressBar = null;
        }
        int foregroundColor = colors[1];

        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setBackgroundColor(colors[0]);
        progressBar.getIndeterminateDrawable().setColorFilter(foregroundColor, android.graphics.PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);
        // The spinner reuses the button's layout params, so it follows the same sizing rules, but
        // addView appends it at the end of the parent rather than at the button's index.
        parentLayout.addView(progressBar, getLayoutParams());
        // GONE rather than INVISIBLE, so the button gives up its space to the spinner.
        setVisibility(View.GONE);
        setChildrenEnabled(rootView, false);
    }

    public int getCustomerTheme() {
        return customerTheme;
    }

    /**
     * Maps the shape code to a GradientDrawable type: 1 oval, 2 ring, 3 and anything else
     * rectangle.
     */
    public int getShapeType() {
        int shapetype = GradientDrawable.RECTANGLE;

        switch (shape) {
            case 1:
                shapetype = GradientDrawable.OVAL;
                break;
            case 2:
                shapetype = GradientDrawable.RING;
                break;
            case 3:
                shapetype = GradientDrawable.RECTANGLE;
                break;
            default:
                shapetype = GradientDrawable.RECTANGLE;
        }
        return shapetype;
    }

    /**
     * Ordinals at or above the number of themes fall back to the first theme inside
     * getFlatButtonColors.
     */
    public void setCustomerTheme(int customerTheme) {
        this.customerTheme = customerTheme;
        colors = themeManager.getFlatButtonColors(customerTheme);
        applyAttributes(null);
    }

    @Override
    public void setTextColor(int color){
        super.setTextColor(color);
    }

    /**
     * Same as the int overload, but the enum guarantees a valid ordinal.
     */
    public void setCustomerTheme(Theme theme) {
        customerTheme = theme.ordinal();
        colors = themeManager.getFlatButtonColors(customerTheme);
        applyAttributes(null);
    }

    /**
     * Depth-first over rootView and all descendants; prior enabled states are not remembered, so
     * re-enabling also turns on views that were disabled before.
     */
    public final void setChildrenEnabled(View rootView, boolean enable) {
        rootView.setEnabled(enable);
        if (rootView instanceof ViewGroup) {
            ViewGroup layout = (ViewGroup) rootView;
            for (int i = 0; i < layout.getChildCount(); i++) {
                View v = layout.getChildAt(i);
                setChildrenEnabled(v, enable);
            }
        }
    }

}
