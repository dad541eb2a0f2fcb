/*
 * Resolves theme colors from resources and applies them to views. getThemeColors gives a
 * [background, icon font, text] triple for a theme. getFlatButtonColors gives the button color
 * array for a theme ordinal. themeView walks a layout recursively, coloring containers,
 * FlatButtons and text views. As a ContextWrapper, it reads resources through the context it was
 * built with.
 */
package com.fenvilix.common.themes;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;

public class ThemeManager extends ContextWrapper {
    public static final int DEFAULT_RADIUS = 3;
    public static final int DEFAULT_FONT_FAMILY = 2;

    public ThemeManager(Context base) {
        super(base);
    }

    /**
     * The default branch covers every other Theme value, including the customer theme, and returns
     * the card front colors.
     */
    public final int[] getThemeColors(Theme theme) {
        switch (theme) {
            case THEME_CARD_BACK:
                return new int[]{
                        getResources().getColor(R.color.card_back_color),
                        getResources().getColor(R.color.card_back_icon_font_color),
                        getResources().getColor(R.color.card_back_text_color)};
            case THEME_CARD_FRONT:
                return new int[]{
                        getResources().getColor(R.color.card_front_color),
                        getResources().getColor(R.color.card_front_icon_font_color),
                        getResources().getColor(R.color.card_front_text_color)};
            case THEME_ERROR:
                return new int[]{
                        getResources().getColor(R.color.card_error_color),
                        getResources().getColor(R.color.card_error_icon_font_color),
                        getResources().getColor(R.color.card_error_text_color)};

            default:    // Interpreted as customer theme for any other 
                // enumerated themes
                return new int[]{
                        getResources().getColor(R.color.card_front_color),
                        getResources().getColor(R.color.card_front_icon_font_color),
                        getResources().getColor(R.color.card_front_text_color)};
        }
    }

    public int[] getFlatButtonColors(int theme) {
        // In case the theme being passed in is out of the range of the actual themes,
        // fall back to the first theme.
        if (theme >= Theme.values().length) {
            theme = 0;
        }

        // FlatButton reads index 0 of the returned array as its fill and index 1 as its text
        // color.
        switch (Theme.values()[theme]) {
            case THEME_CARD_FRONT:
                return getResources().getIntArray(R.array.flatbutton_card_front_state_colors);

            case THEME_CARD_BACK:
                return getResources().getIntArray(R.array.flatbutton_card_back_state_colors);

            case THEME_ERROR:
                return getResources().getIntArray(R.array.flatbutton_error_state_colors);

            case THEME_CANCEL:
                return getResources().getIntArray(R.array.flatbutton_cancel_state_colors);

            case THEME_DISABLE:
                return getResources().getIntArray(R.array.flatbutton_disable_state_colors);

            default:    // This is assumed to be the customer theme
                return getResources().getIntArray(R.array.flatbutton_customer_state_colors);
        }
    }

    public void themeView(View layout, Theme theme) {
        // THEME_NONE leaves the whole subtree untouched.
        if (theme == Theme.THEME_NONE) return;

        // The cast is unconditional, so the root passed in must be a ViewGroup; children that are
        // not groups are handled in the loop.
        ViewGroup v = (ViewGroup)layout;

        int[] themeColors = getThemeColors(theme);

        // A CardView gets its card color set so its own card background stays in place.
        if (v instanceof CardView)
            ((CardView) v).setCardBackgroundColor(themeColors[0]) ;
        else
            v.setBackgroundColor(themeColors[0]);

        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);

            // Check order matters: FlatButton is a TextView subclass and must be matched first,
            // and AutoResizeTextView is checked before the general TextView case so it takes index
            // 1, not 2.
            if (c instanceof ViewGroup) {
                themeView(c, theme);
            }
            else if (c instanceof FlatButton) {
                FlatButton b = (FlatButton) c;
                // The button loads its own flat-button color array for this ordinal instead of
                // using the triple above.
                b.setCustomerTheme(theme.ordinal());
            }
            else if (c instanceof AutoResizeTextView) {
                ((AutoResizeTextView)c).setTextColor(themeColors[1]);
            }
            else if (c instanceof TextView) {
                ((TextView)c).setTextColor(themeColors[2]);
            }
        }
    }
}
