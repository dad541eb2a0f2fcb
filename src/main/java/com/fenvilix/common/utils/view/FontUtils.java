/*
 * Loads typefaces from the app's fonts/ asset folder, caches them in one static map, and applies
 * them to TextViews across a view tree. addFont stores a file under a chosen name, while getFonts
 * stores it under its file name. applyFont only looks up the names "BOLD" and "NORMAL", so those
 * must first be registered through addFont; otherwise views keep their current typeface.
 * updateView does nothing until something is cached.
 */
package com.fenvilix.common.utils.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {

    /**
     * Both loaders write into this one key space, so a chosen name equal to a file name would
     * share a single entry.
     */
    public static Map<String, Typeface> fontCache = new HashMap<>();

    public static void applyFonts(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof ViewGroup) {
                    applyFonts(child);
                } else {
                    applyFont(child);
                }
            }
        } else {
            applyFont(v);
        }
    }

    public static Typeface addFont(Context c, String fontName, String fileName) {
        Typeface font = fontCache.get(fontName);
        if (font == null) {
            font = Typeface.createFromAsset(c.getAssets(), "fonts/" + fileName);
            fontCache.put(fontName, font);
        }
        return font;
    }

    public static void applyFont(View v) {
        if (!(v instanceof TextView)) return;
        TextView t = (TextView) v;
        Typeface font = null;

        // A bold current typeface maps to "BOLD"; a plain or missing one maps to "NORMAL".
        if (t.getTypeface() != null) {
            if (t.getTypeface().isBold()) {
                font = getFont("BOLD");
            } else {
                font = getFont("NORMAL");
            }
        } else {
            font = getFont("NORMAL");
        }

        if (font != null) {
            t.setTypeface(font);
        }
    }

    public static Typeface getFont(String fontName) {
        return fontCache.get(fontName);
    }

    public static Typeface getFonts(Context c, String fileName) {
        Typeface font = fontCache.get(fileName);
        if (font == null) {
            font = Typeface.createFromAsset(c.getAssets(), "fonts/" + fileName);
            fontCache.put(fileName, font);
        }
        return font;
    }

    public static void updateView(View v) {
        if (v != null && !fontCache.isEmpty()) {
            applyFonts(v);
        }
    }

}
