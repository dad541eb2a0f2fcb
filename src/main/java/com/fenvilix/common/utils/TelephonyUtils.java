package com.fenvilix.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class TelephonyUtils {
	/**
	 * Reaches the non-public telephony interface by reflection; any lookup or invocation failure
	 * is printed and the call continues.
	 */
	public static void hangUp(final Context context) {
		final TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Method m1 = telMan.getClass().getDeclaredMethod("getITelephony");
			m1.setAccessible(true);
			Object iTel = m1.invoke(telMan);

			Method m3 = iTel.getClass().getDeclaredMethod("endCall");
			m3.setAccessible(true);
			m3.invoke(iTel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
