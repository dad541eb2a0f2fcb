package com.fenvilix.insurance.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * This class provides a persistent storage for application settings. All persisted values should be
 * accessed through static methods in this class.
 *
 */
public class ClientSettings {

    /**
     * Names of the shared preferences files.
     */
    public static final String SuperheroPrefsFile = "SuperheroPrefsFile";
    /**
     * Every accessor in this class reads and writes this file.
     */
    public static final String InsurancePrefsFile = "InsurancePrefsFile";
    public static final String ENDFLOWFLAG = "ENDFLOWFlag";

    /*
    Below are the keys used to access the insurance settings.
    */

    /**
     * Insurance Expiry Date key
     */
    public static final String KEY_INSURANCE_EXPIRY = "insurance_expiry_date";

    /**
     * Key represents the device insured
     */
    public static final String KEY_INSURANCE_STARTED = "insurance_started_value";

    /**
     * Key represents the insurance Initial Value
     */
    public static final String KEY_INSURANCE_INITIAL_VALUE = "insurance_initial_value";

    /**
     * Key represents the insurance Final Value
     */
    public static final String KEY_INSURANCE_FINAL_VALUE = "insurance_final_value";

    /**
     * Key represents the flag to show info about expired insurance
     */
    public static final String KEY_INSURANCE_VALUE_EXPIRED = "insurance_value_expired";

    /**
     * Key represents the phone number.
     */
    public static final String PHONENUMBNERKEY = "phoneNo";

    /**
     * Key represents the email.
     */
    public static final String EMAIL = "email";

    /**
     * Key represents the policy number.
     */
    public static final String INSURANCE_POLICYNUMBER = "insurance_policynumber";

    /**
     * Key represents the insurance test session id.
     */
    public static final String INSURANCE_TEST_SESSION_ID = "insurance_test_session_id";

    /**
     * Key represents the insurance journey id.
     */
    public static final String INSURANCE_JOURNEY_ID = "insurance_journey_id";

    /**
     * Key represents the expired insurance journey id.
     */
    public static final String INSURANCE_JOURNEY_ID_EXPIRED = "insurance_journey_id_expired";

    /**
     * Default value if no value exists in shared preferences for the key being fetched.
     */
    public static final String DEFAULT_STRING_VALUE = "";

    /**
     * Sentinel for "not stored". Typed getters return it only when callers pass it as the default.
     */
    public static final int DEFAULT_INT_VALUE = -1;


    /**.
     * Get the phone number from the shared preferences.
     */
    public static String getPhoneNumber(Context context){
        // Returns the empty string rather than null when no number is stored.
        return getInsurancePreferences(context).getString(PHONENUMBNERKEY, DEFAULT_STRING_VALUE);
    }

    /**.
     * Get the email  from the shared preferences.
     */
    public static String getEmail(Context context){
        return getInsurancePreferences(context).getString(EMAIL, DEFAULT_STRING_VALUE);
    }

    /**.
     * @param pContext of type {@link Context}
     *                 <p>
     *                 Function To fetch the  policyNumber
     */
    public static String getPolicyNumber(Context pContext) {
        return getInsurancePreferences(pContext).getString(INSURANCE_POLICYNUMBER, DEFAULT_STRING_VALUE);
    }



    /**.
     * Stores the policy number, ignoring empty values.
     *
     * @param pContext      of type {@link Context}
     * @param pPolicyNumber PolicyNumber
     */
    public static void setPolicyNumber(Context pContext, String pPolicyNumber) {
        // TextUtils.isEmpty is true for null as well as "". Both are ignored, so a previously
        // stored policy number is kept rather than cleared.
        if(TextUtils.isEmpty(pPolicyNumber)) {
            return;
        }
        SharedPreferences.Editor lEditor = getInsuranceEditor(pContext);
        lEditor.putString(INSURANCE_POLICYNUMBER, pPolicyNumber);
        // commit() writes synchronously and blocks the caller until the file is written. Its
        // result is discarded here.
        lEditor.commit();

    }


    /*Keys for Warranty settings*/

    public static final String KEY_WARRANTY_TITLE = "title";
    public static final String KEY_WARRANTY_TITLE_INDEX = "title_index";
    public static final String KEY_WARRANTY_FIRSTNAME = "firstname";
    public static final String KEY_WARRANTY_LASTNAME = "lastname";
    public static final String KEY_WARRANTY_PHONE_PREFIX_INDEX = "phone_prefix_index";
    public static final String KEY_WARRANTY_PHONE_ALL = "phone_all";
    public static final String KEY_WARRANTY_CONTACT = "phone";
    /**
     * Has the same string as EMAIL, so both constants address one entry in the insurance file.
     */
    public static final String KEY_WARRANTY_EMAIL = "email";
    public static final String KEY_WARRANTY_STREET = "address_street";
    public static final String KEY_WARRANTY_CITY = "address_city";
    public static final String KEY_WARRANTY_COUNTRY_INDEX = "address_country_index";
    public static final String KEY_WARRANTY_COUNTRY = "address_country";
    public static final String KEY_WARRANTY_STATE = "address_state";
    public static final String KEY_WARRANTY_ZIP = "address_zip";
    public static final String KEY_WARRANTY_ACTIVATIONCODE = "activationcode";
    public static final String KEY_WARRANTY_DATEOFPURCHASE = "warranty_dateofpurchase";
    public static final String KEY_WARRANTY_RECEIPTNUMBER = "warranty_receiptnumber";
    public static final String KEY_WARRANTY_RETAILOUTLETNAME = "warranty_retailoutletname";
    public static final String KEY_WARRANTY_WARRANTY_PRODUCTNAME = "warranty_productname";
    public static final String KEY_WARRANTY_WARRANTY_PRODUCTTYPE = "warranty_producttype";
    public static final String KEY_WARRANTY_WARRANTY_DAYSFROMPURCHASE = "warranty_daysfrompurchase";
    public static final String KEY_WARRANTY_WARRANTY_DAYSTOREGISTRATION = "warranty_daystoregistration";
    public static final String KEY_WARRANTY_REARCAPTURE_FILEPATH = "rearcapture_filepath";
    public static final String KEY_WARRANTY_RECEIPT_FILEPATH = "receipt_filepath";
    public static final String KEY_WARRANTY_SMARTWATCH_FILEPATH = "smartwatch_filepath";

    /**
     * Returned by getInsuranceTestSessionId when no session id was ever stored.
     */
    public static final long DEFAULT_LONG_VALUE = -1L;



    public static final String KEY_IS_USDK_ENABLED = "is_usdk_enabled";

    public static final String KEY_WARRANTY_ACTIVE_PIN = "active_pin";

    /**.
     *
     * @param pContext of type {@link Context}
     * @return {@link SharedPreferences.Editor}
     *
     * get editor for insurance prefs.
     */
    public static SharedPreferences.Editor getInsuranceEditor(Context pContext) {
        // edit() creates a new editor on each call. Changes must be committed on the same editor
        // instance that received them.
        return getInsurancePreferences(pContext).edit();
    }

    /**.
     *
     * @param pContext
     * @return Insurance shared preferences
     */
    public static SharedPreferences getInsurancePreferences(Context pContext) {
        // Uses the application context so the preferences are not tied to a short-lived activity.
        // MODE_PRIVATE limits access to this app.
        return pContext.getApplicationContext().getSharedPreferences(InsurancePrefsFile, Context.MODE_PRIVATE);
    }

    /**.
     *
     * @param pContext
     * @param pKey
     * @param pValue
     * @return boolean value.
     */
    public static boolean setKeyValue(Context pContext, String pKey, String pValue) {
        // Returns the commit result, which is true only when the value reached storage.
        SharedPreferences.Editor lEditor = getInsuranceEditor(pContext);
        lEditor.putString(pKey, pValue);
        return lEditor.commit();
    }

    /**.
     *
     * @param pContext
     * @param pKey
     * @param pValue
     * @return boolean value.
     */
    public static boolean setKeyValue(Context pContext, String pKey, int pValue) {
        SharedPreferences.Editor lEditor = getInsuranceEditor(pContext);
        lEditor.putInt(pKey, pValue);
        return lEditor.commit();
    }

    /**.
     *
     * @param pContext
     * @param pKey
     * @param pValue
     * @return boolean value.
     */
    public static boolean setKeyValue(Context pContext, String pKey, long pValue) {
        SharedPreferences.Editor lEditor = getInsuranceEditor(pContext);
        lEditor.putLong(pKey, pValue);
        return lEditor.commit();
    }

    /**.
     *
     * @param pContext
     * @param pKey
     * @param pDefaultValue
     * @return getting String value from SP.
     */
    public static String getKeyValue(Context pContext, String pKey, String pDefaultValue) {
        return getInsurancePreferences(pContext).getString(pKey, pDefaultValue);
    }

    /**.
     *
     * @param pContext
     * @param pKey
     * @param pDefaultValue
     * @return getting int value from SP.
     */
    public static int getKeyValue(Context pContext, String pKey, int pDefaultValue) {
        // SharedPreferences typed getters throw ClassCastException if the key holds a value of a
        // different type. Read a key with the same type it was written with.
        return getInsurancePreferences(pContext).getInt(pKey, pDefaultValue);
    }

    /**.
     *
     * @param pContext
     * @param pKey
     * @param pDefaultValue
     * @return getting long value from SP.
     */
    public static long getKeyValue(Context pContext, String pKey, long pDefaultValue) {
        return getInsurancePreferences(pContext).getLong(pKey, pDefaultValue);
    }

    /**.
     *
     * @param pContext
     * @param pKey
     * @param pValue
     * @return storing boolean values to shared prefs.
     */
    public static boolean setKeyValue(Context pContext, String pKey, boolean pValue) {
        SharedPreferences.Editor lEditor = getInsuranceEditor(pContext);
        lEditor.putBoolean(pKey, pValue);
        return lEditor.commit();
    }

    /**.
     *
     * @param pContext
     * @param pKey
     * @param pDefaultValue
     * @return getting Boolean values from shared prefs.
     */
    public static boolean getKeyValue(Context pContext, String pKey, boolean pDefaultValue) {
        return getInsurancePreferences(pContext).getBoolean(pKey, pDefaultValue);
    }

    /**.
     *
     * @param pContext
     * @return session Id of insurance
     */
    public static long getInsuranceTestSessionId(Context pContext) {
        // Returns -1 until a session id has been set.
        return getInsurancePreferences(pContext).getLong(INSURANCE_TEST_SESSION_ID, DEFAULT_LONG_VALUE);
    }

    /**.
     * setting session Id  of insurance.
     * @param pContext
     * @param pTestSessionId
     */
    public static void setInsuranceTestSessionId(Context pContext, long pTestSessionId) {
        // The commit result is ignored, so a failed write goes unnoticed by the caller.
        getInsuranceEditor(pContext).putLong(INSURANCE_TEST_SESSION_ID,pTestSessionId).commit();
    }

    /**.
     *
     * @param pContext
     * @return journey ID of insurance, or null if none is stored
     */
    public static String getInsuranceJourneyId(Context pContext) {
        // Defaults to null, unlike the other string getters, so callers can tell "never set" apart
        // from an empty id.
        return getInsurancePreferences(pContext).getString(INSURANCE_JOURNEY_ID, null);
    }

    /**.
     * setting journey id of insurance.
     * @param pContext
     * @param pJourneyId
     */
    public static void setInsuranceJourneyId(Context pContext, String pJourneyId) {
        // Passing null acts as removal on a SharedPreferences editor, so getInsuranceJourneyId
        // returns null afterwards.
        getInsuranceEditor(pContext).putString(INSURANCE_JOURNEY_ID, pJourneyId).commit();
    }

    /**
     * Stored in the insurance file under KEY_WARRANTY_ACTIVATIONCODE. Unlike setPolicyNumber,
     * empty values are written.
     */
    public static void setInsuranceWarrantyCode(Context pContext,String pValue) {
        getInsuranceEditor(pContext).putString(KEY_WARRANTY_ACTIVATIONCODE,pValue).commit();

    }


}
