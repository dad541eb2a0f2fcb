/*
 * Ends the current phone call by reflection: it obtains an object from TelephonyManager's
 * getITelephony method, lifts access checks with setAccessible, and invokes endCall on it,
 * printing any failure instead of throwing.
 */
package com.fenvilix.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class TelephonyUtils {
	public static void hangUp(final Context context) {
		final TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Method getITelephony = telMan.getClass().getDeclaredMethod("getITelephony");
			getITelephony.setAccessible(true);
			Object iTel = getITelephony.invoke(telMan);

			Method endCall = iTel.getClass().getDeclaredMethod("endCall");
			endCall.setAccessible(true);
			endCall.invoke(iTel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
