package com.fenvilix.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells which kind of build this is: AppCenter builds report to AppCenter, and they and debug
 * builds log in full.
 */
public final class AppCenterUtils {
	private AppCenterUtils() {
	}

	public static boolean isAppCenter() {
		return BuildConfig.APPCENTER;
	}

	public static boolean isAppCenterOrDebugBuild(Context context) {
		return isAppCenter() || BuildConfig.DEBUG
				|| (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
