/*
 * Reads and writes the phone number, the verified flag and the SMS snackbar flag in one private
 * preferences file under fixed keys. Setters commit through a single editor and return this so
 * that calls can be chained.
 */
package com.fenvilix.phonevalidation.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * A SharedPreferences backed class to handle values needed for mobile number validation.
 */
public class PhoneValidationSettings {
	public SharedPreferences settings;
	public SharedPreferences.Editor editor;

	public static final String PREFS_NAME = "SuperheroPrefsFile";

    /**
     * Phone number field for SharedPreferences
     */
    public static final String PHONE_NUMBER_KEY = "phoneNo";
    public static final String PHONE_VERIFIED_KEY = "phoneIsVerified";
    public static final String SMS_SNACKBAR_KEY = "showSmsSnackbar"; // do we show the sms permission snackbar

    public PhoneValidationSettings(Context context) {

        this.settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One editor is created here and reused by every setter.
        this.editor = settings.edit();
    }


    public boolean isPhoneVerified() {
        // Defaults to false when the key has never been written.
        return settings.getBoolean(PHONE_VERIFIED_KEY, false);
    }

    public PhoneValidationSettings setPhoneVerified(boolean verified) {
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.putBoolean(PHONE_VERIFIED_KEY, verified).commit();
        return this;
    }

    public String getDevicePhoneNo() {
		// Returns an empty string when no number has been stored.
		return settings.getString(PHONE_NUMBER_KEY, "");
	}

	public PhoneValidationSettings setDevicePhoneNo(String phoneNumber) {
		// Null or empty input is skipped, so this setter cannot clear a stored number.
		if (!TextUtils.isEmpty(phoneNumber)) {
			editor.putString(PHONE_NUMBER_KEY, phoneNumber).commit();
		}
		return this;
	}

    public boolean showSmsPermissionSnackbar() {
        // Defaults to true, so the snackbar is shown until it is explicitly turned off.
        return settings.getBoolean(SMS_SNACKBAR_KEY, true);
    }

    public PhoneValidationSettings setShowSmsPermissionSnackbar(boolean show) {
        editor.putBoolean(SMS_SNACKBAR_KEY, show).commit();
        return this;
    }
}
