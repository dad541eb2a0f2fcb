package com.fenvilix.framework.player.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts between density-independent pixels and screen pixels.
 */
public class DimensionUtils {

    public static int toPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int toDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
