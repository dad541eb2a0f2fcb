package com.fenvilix.common.utils;

import android.content.res.Resources;

public final class ProgressBarUtils {

	public static float dp2px(Resources resources, float dp) {
		final float scale = resources.getDisplayMetrics().density;
		// The +0.5f rounding offset stays in the float result. For example, 10dp at density 2.0
		// returns 20.5.
		return dp * scale + 0.5f;
	}

	/**
	 * Converts an sp value in to pixels.
	 * @param resources Resources
	 * @param px value in sp
	 * @return pixels value
	 */
	public static float sp2px(Resources resources, float px){
		// scaledDensity includes the user's font-size setting, so the result follows system text
		// scaling.
		final float scale = resources.getDisplayMetrics().scaledDensity;
		return px * scale;
	}

}
