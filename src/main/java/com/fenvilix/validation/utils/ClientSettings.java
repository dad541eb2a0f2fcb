/*
 * Wraps one private SharedPreferences file, opened through the application context, that holds the
 * validation journey's progress flags, ids and strings under the key constants declared here.
 * Typed getters supply defaults for absent keys (-1, null, false or an empty string), and every
 * setter writes with commit(), so the value is on disk when the call returns.
 */
package com.fenvilix.validation.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ClientSettings {

    /**
     * Name of the preferences file; every accessor below opens this same file, so all keys share
     * one namespace.
     */
    public static final String ValidationPrefsFile = "ValidationPrefsFile";

    public static final String KEY_PRODUCT_SELECTION_COMPLETE = "isProductRegistrationComplete";

    public static final String KEY_VALIDATION_STARTED = "isValidationStarted";
    public static final String KEY_VALIDATION_COMPLETE = "isValidationComplete";

    public static final String KEY_ACTIVATION_CODE_VERIFIED = "isActivationCodeVerified";
    public static final String IS_FROM_ACTIVATION_CODE = "isFromActivationCode";

    public static final String KEY_ACTIVATION_CODE = "activationCode";

    public static final String KEY_EXTERNALIDENTIFIER = "isExternalIdentifier";
    public static final String KEY_EXTERNALIDENTIFIER_VERIFIED = "isExternalIdentifierVerified";
    public static final String IS_FROM_EXTERNALIDENTIFIER = "isFromExternalIdentifier";

    public static final String KEY_USER_REGISTRATION_COMPLETE = "isUserRegistrationComplete";

    public static final String KEY_ELIGIBLE = "isEligible";

    public static final String VALIDATION_TEST_SESSION_ID = "validation_test_session_id";
    public static final String VALIDATION_JOURNEY_ID = "validation_journey_id";
    public static final String IS_GOOGLE_SIGN_OUT_ENABLED = "isGoogleSignOutEnabled";
    public static final String IS_USDK_ENABLED = "isUsdkEnabled";
    public static final String VALIDATION_JOURNEY_ID_EXPIRED = "validation_journey_id_expired";
    public static final String KEY_EXTERNAL_ID_GOOGLE_SIGNOUT_COMPLETE = "isGoogleSignOutComplete";

    /**
     * Returns -1 when no session id has been saved.
     */
    public static long getValidationTestSessionId(Context context){
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(ValidationPrefsFile, Context.MODE_PRIVATE);
        return prefs.getLong(VALIDATION_TEST_SESSION_ID, -1);
    }

    public static void setValidationTestSessionId(Context context, long id){
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(ValidationPrefsFile, Context.MODE_PRIVATE).edit();
        // commit() writes synchronously on the calling thread; its boolean result is dropped here,
        // unlike in setKeyValue.
        editor.putLong(VALIDATION_TEST_SESSION_ID,id).commit();
    }

    public static String getValidationJourneyId(Context context){
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(ValidationPrefsFile, Context.MODE_PRIVATE);
        // Returns null when no journey id has been stored.
        return prefs.getString(VALIDATION_JOURNEY_ID, null);
    }

    public static void setValidationJourneyId(Context context, String id){
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(ValidationPrefsFile, Context.MODE_PRIVATE).edit();
        editor.putString(VALIDATION_JOURNEY_ID,id).commit();
    }

    /**
     * Shared by the boolean and string accessors below; getSharedPreferences hands back the same
     * instance for the same file name within a process.
     */
    public static SharedPreferences getValidationPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(ValidationPrefsFile, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getValidationEditor(Context context) {
        return context.getApplicationContext().getSharedPreferences(ValidationPrefsFile, Context.MODE_PRIVATE).edit();
    }

    /**
     * Returns the commit() result, which is true when the write reached storage.
     */
    public static boolean setKeyValue (Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getValidationEditor(context);
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Absent keys read as false. Reading a key that was stored as a string throws
     * ClassCastException, so a key must keep one value type across both setKeyValue overloads.
     */
    public static boolean getKeyValue (Context context, String key) {
        SharedPreferences prefs = getValidationPreferences(context);
        return prefs.getBoolean(key,false);
    }

    public static boolean setKeyValue (Context context, String key, String value) {
        SharedPreferences.Editor editor = getValidationEditor(context);
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getValue (Context context, String key) {
        SharedPreferences prefs = getValidationPreferences(context);
        // Absent keys read as an empty string rather than null, unlike getValidationJourneyId.
        return prefs.getString(key,"");
    }
}
