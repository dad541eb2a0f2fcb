package com.fenvilix.features.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Static helpers over two private preference files. The generic get/setKeyValue methods use
 * INSURANCE_PREFS_FILE, and the named accessors below use SUPERHERO_PREFS_FILE.
 */
public class ClientSettings {

	// Preference values
	public static final String DEFAULT_STRING_VALUE = "";
	public static final int DEFAULT_INT_VALUE = -1;
	public static final long DEFAULT_LONG_VALUE = -1;
	
	// Super Hero
	public static final String SUPERHERO_PREFS_FILE = "SuperheroPrefsFile";
	public static final String KEY_PHONE_NUMBER= "phoneNo";
	public static final String KEY_POLICY_NUMBER = "insurance_policynumber";
    /**
     * The key string "email" is shared with KEY_REG_EMAIL. Which value is read depends on the file
     * the caller opens.
     */
    public static final String KEY_EMAIL_SETTING = "email";
    public static final String KEY_INSURANCE_TEST_SESSION_ID = "insurance_test_session_id";
	
	// Insurance
	public static final String INSURANCE_PREFS_FILE = "InsurancePrefsFile";
	public static final String KEY_REG_TITLE_INDEX = "title_index";
	public static final String KEY_REG_FIRSTNAME = "firstname";
	public static final String KEY_REG_LASTNAME = "lastname";
	public static final String KEY_REG_TITLE = "title";
	public static final String KEY_REG_EMAIL = "email";	
	public static final String KEY_REG_PHONE = "phone";
	public static final String KEY_REG_PHONE_PREFIX_INDEX = "phone_prefix_index";
	public static final String KEY_REG_PHONE_ALL = "phone_all";
	public static final String KEY_REG_COUNTRY = "address_country";
	public static final String KEY_REG_COUNTRY_INDEX = "address_country_index";
	public static final String KEY_REG_CITY = "address_city";
	public static final String KEY_REG_STATE = "address_state";
	public static final String KEY_REG_ZIP = "address_zip";
	public static final String KEY_REG_STREET = "address_street";
	public static final String KEY_REG_PRODUCTNAME = "warranty_productname";
	public static final String KEY_REG_RECEIPTNUMBER = "warranty_receiptnumber";
	public static final String KEY_REG_DATEOFPURCHASE = "warranty_dateofpurchase";
	public static final String KEY_REG_RETAILOUTLETNAME = "warranty_retailoutletname";
	/**
	 * Although grouped under Insurance, this key is read and written in SUPERHERO_PREFS_FILE by
	 * the warranty code accessors.
	 */
	public static final String KEY_REG_ACTIVATIONCODE = "activationcode";
	public static final String KEY_REG_RECEIPT_FILEPATH = "receipt_filepath";
	public static final String KEY_REG_REARCAPTURE_FILEPATH = "rearcapture_filepath";

    // Insurance Value Keys
    public static final String KEY_INSURANCE_INITIAL_VALUE = "insurance_initial_value";
    public static final String KEY_INSURANCE_FINAL_VALUE = "insurance_final_value";

	public static final String ENDFLOWFLAG = "ENDFLOWFlag";
	

	/**
	 * Each call returns a new editor. Nothing is written until commit or apply is called on it.
	 */
	public static SharedPreferences.Editor getEditor(Context context) {

		SharedPreferences prefs = getPrefs(context);
		return prefs.edit();
	}

	public static SharedPreferences getPrefs(Context context) {
		// Uses the application context, so holding the returned preferences does not keep an
		// Activity alive.
		return context.getApplicationContext().getSharedPreferences(INSURANCE_PREFS_FILE, Context.MODE_PRIVATE);
	}
	
	/**
	 * Sets a key value in shared preferences. Does *not* set the associated field in database table.
	 * 
	 * @param context context
	 * @param key key name
	 * @param value value to store
	 * @return boolean success
	 */
	public static boolean setKeyValue(Context context, String key, boolean value) {

		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(key, value);
		// commit writes synchronously and returns whether the write reached storage.
		return editor.commit();
	}
	
	/**
	 * Returns a key value from shared preferences. 
	 * 
	 * @param context context
	 * @param key key name
	 * @param defaultValue value returned if the key is missing
	 * @return boolean value
	 */
	public static boolean getKeyValue(Context context, String key, boolean defaultValue) {

		// Throws ClassCastException if the key holds a value of another type. The long, int and
		// String getters behave the same way.
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(key, defaultValue);		
	}

	/**
	 * Sets a key value in shared preferences. Does *not* set the associated field in database table.
	 * 
	 * @param context context
	 * @param key key name
	 * @param value value to store
	 * @return boolean success
	 */
	public static boolean setKeyValue(Context context, String key, long value) {

		SharedPreferences.Editor editor = getEditor(context);
		editor.putLong(key, value);
		return editor.commit();
	}
	
	/**
	 * Returns a key value from shared preferences. 
	 * 
	 * @param context context
	 * @param key key name
	 * @param defaultValue value returned if the key is missing
	 * @return long value
	 */
	public static long getKeyValue(Context context, String key, long defaultValue) {

		SharedPreferences prefs = getPrefs(context);
		return prefs.getLong(key, defaultValue);		
	}

	/**
	 * Sets a key value in shared preferences. Does *not* set the associated field in database table.
	 * 
	 * @param context context
	 * @param key key name
	 * @param value value to store
	 * @return boolean success
	 */
	public static boolean setKeyValue(Context context, String key, int value) {

		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(key, value);
		return editor.commit();
	}
	
	/**
	 * Returns a key value from shared preferences. 
	 * 
	 * @param context context
	 * @param key key name
	 * @param defaultValue value returned if the key is missing
	 * @return int value
	 */
	public static int getKeyValue(Context context, String key, int defaultValue) {

		SharedPreferences prefs = getPrefs(context);
		return prefs.getInt(key, defaultValue);		
	}
	
	/**
	 * Sets a key value in shared preferences. Does *not* set the associated field in database table.
	 * 
	 * @param context context
	 * @param key key name
	 * @param value value to store
	 * @return boolean success
	 */
	public static boolean setKeyValue(Context context, String key, String value) {

		SharedPreferences.Editor editor = getEditor(context);
		// Passing null as the value removes the key instead of storing null.
		editor.putString(key, value);
		return editor.commit();
	}
	
	/**
	 * Returns a key value from shared preferences. 
	 * 
	 * @param context context
	 * @param key key name
	 * @param defaultValue value returned if the key is missing
	 * @return String value
	 */
	public static String getKeyValue(Context context, String key, String defaultValue) {

		SharedPreferences prefs = getPrefs(context);
		return prefs.getString(key, defaultValue);		
	}
	
	/**
	 * Returns -1 when no session id is stored.
	 */
	public static long getInsuranceTestSessionId(Context context) {
		return context.getApplicationContext().getSharedPreferences(ClientSettings.SUPERHERO_PREFS_FILE, Context.MODE_PRIVATE)
				.getLong(ClientSettings.KEY_INSURANCE_TEST_SESSION_ID, -1);
	}
	
	public static void setInsuranceTestSessionId(Context context, long sessionId) {
		// The commit result is dropped, so a failed write goes unreported.
		context.getApplicationContext().getSharedPreferences(ClientSettings.SUPERHERO_PREFS_FILE, Context.MODE_PRIVATE)
				.edit().putLong(ClientSettings.KEY_INSURANCE_TEST_SESSION_ID, sessionId).commit();
	}
	
	public static String getPolicyNumber(Context context) {
		return context.getApplicationContext().getSharedPreferences(ClientSettings.SUPERHERO_PREFS_FILE, Context.MODE_PRIVATE)
				.getString(ClientSettings.KEY_POLICY_NUMBER, ClientSettings.DEFAULT_STRING_VALUE);
	}
	
	/**
	 * A null or empty policy number is rejected without touching the stored value, so this method
	 * cannot clear it.
	 */
	public static boolean setPolicyNumber(Context context, String policyNumber) {
		if (TextUtils.isEmpty(policyNumber)) {
			return false;
		}
		SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(ClientSettings.SUPERHERO_PREFS_FILE, Context.MODE_PRIVATE).edit();
		editor.putString(ClientSettings.KEY_POLICY_NUMBER, policyNumber);
		return editor.commit();
	}
	
	public static String getPhoneNumber(Context context) {
		return context.getApplicationContext().getSharedPreferences(ClientSettings.SUPERHERO_PREFS_FILE, Context.MODE_PRIVATE)
				.getString(ClientSettings.KEY_PHONE_NUMBER, ClientSettings.DEFAULT_STRING_VALUE);
	}
    public static String getEmail(Context context) {
        return context.getApplicationContext().getSharedPreferences(ClientSettings.SUPERHERO_PREFS_FILE, Context.MODE_PRIVATE)
                .getString(ClientSettings.KEY_EMAIL_SETTING, ClientSettings.DEFAULT_STRING_VALUE);
    }
	
	public static String getInsuranceWarrantyCode(Context context) {
		return context.getApplicationContext().getSharedPreferences(ClientSettings.SUPERHERO_PREFS_FILE, Context.MODE_PRIVATE)
				.getString(ClientSettings.KEY_REG_ACTIVATIONCODE, ClientSettings.DEFAULT_STRING_VALUE);
	}
	
	/**
	 * No empty check is made here. A null code removes the key.
	 */
	public static void setInsuranceWarrantyCode(Context context, String warrantyCode) {
		context.getApplicationContext().getSharedPreferences(ClientSettings.SUPERHERO_PREFS_FILE, Context.MODE_PRIVATE)
		.edit().putString(ClientSettings.KEY_REG_ACTIVATIONCODE, warrantyCode).commit();
	}
	
}
