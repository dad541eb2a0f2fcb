/*
 * Chooses the SharedPreferences file for the feature the current diagnostics session is using, and
 * the key in that file that holds the enabled-tests config. getPrefsFileName asks the session's
 * test manager for the feature, getEnabledConfigKey maps a file name to its key, and getStringPref
 * reads a value from any file.
 */
package jaltaria.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;

public class PreferenceResolver {
    public final static String VALIDATION_PREFS = "ValidationPrefsFile";
    public final static String LEASE_PREFS = "LeasePrefsFile";
    public final static String INSURANCE_PREFS = "InsurancePrefsFile";
    public final static String TRADE_PREFS = "TradePrefsFile";
    public final static String FAULT_CHECK_PREFS = "FaultCheckPrefsFile";

    public final static String VALID_TESTS_ENABLED_KEY = "ValidTestsEnabledConfig";
    public final static String INS_TESTS_ENABLED_KEY = "InsTestsEnabledConfig";
    public final static String LEASE_TESTS_ENABLED_KEY = "LeaseTestsEnabledConfig";

    public static final String INSURANCE_TEST_STATUS_KEY = "InsuranceTestStatus";


    public Context context;

    public PreferenceResolver(final Context context) {
        this.context = context;
    }

    /**
     * Validation and Lease have their own files; every other feature falls to the insurance file,
     * so TRADE_PREFS is never returned here.
     */
    public String getPrefsFileName() {
        ConfigFeature feature = DiagnosticsSession.get(context).getTestSessionManager().getFeatureInUse();

        String fileName;
        switch (feature) {
            case Validation:
                fileName = VALIDATION_PREFS;
                break;
            case Lease:
                fileName = LEASE_PREFS;
                break;
            default:
                fileName = INSURANCE_PREFS;
                break;
        }
        return fileName;
    }

    /**
     * Reads through the application context in private mode; a missing, null or empty value comes
     * back as "", never null.
     */
    public String getStringPref(Context context, String prefsFileName, String key) {
        SharedPreferences sharedPref =
                context.getApplicationContext().getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        String value = sharedPref.getString(key, "");

        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    /**
     * Matches by exact string; TRADE_PREFS and any unknown name get the validation key.
     */
    public String getEnabledConfigKey(String prefsFileName){
        if (prefsFileName.equals(INSURANCE_PREFS)){
            return INS_TESTS_ENABLED_KEY;
        }
        else if (prefsFileName.equals(LEASE_PREFS)){
            return LEASE_TESTS_ENABLED_KEY;
        }
        else { //Validation and Trade both use Validation
            return VALID_TESTS_ENABLED_KEY;
        }
    }
}
