/*
 * Keeps lease-flow state in the LeaseTestsPrefsFile preferences: flags for retrieved questions and
 * finished tests, a confirmation id, a store locator URL, and the test configs. It also serves
 * battery test thresholds through IBatteryConfigValueStorage, reading each from a string entry and
 * falling back to a built-in default. One Editor is created in the constructor and reused by every
 * setter, and each setter commits immediately.
 */
package jaltaria.leasestate;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestAttributeType;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

//Sets and accesses lease flow state information in local storage
public class LeaseStateStore implements IBatteryConfigValueStorage {

    public static final String prefsFileName = "LeaseTestsPrefsFile";
    public static final String testsConfigRetrievedKey = "leaseTestsConfigsRetrieved";
    public static final String questionsRetrievedKey = "leaseQuestionsRetrieved";
    public static final String testsCompletedKey = "leaseTestsCompleted";
    public static final String confirmationIdKey = "LEASE_CONFIRMATION_ID";
    public static final String storeLocatorUrlKey = "LEASE_STORE_LOCATOR_URL";
    public SharedPreferences prefs;
    /**
     * Shared by all writes. Changes stay on the editor until commit, so anything put but not yet
     * committed is written by whichever setter commits next.
     */
    public SharedPreferences.Editor editor;
    public Context appContext;

    public LeaseStateStore(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(prefsFileName, 0);
        this.editor = prefs.edit();
    }

    public void setQuestionsRetrieved(boolean done) {
        editor.putBoolean(questionsRetrievedKey, done).commit();
    }

    public void setTestsCompleted(boolean testsCompleted) {
        editor.putBoolean(testsCompletedKey, testsCompleted).commit();
    }

    public List<? extends TestConfigDTO> loadTestConfigs() {
        // This is the same key saveTestConfigs writes its JSON to; an empty or missing entry gives
        // an empty list.
        String configJson = prefs.getString("LeaseTestsConfig", "");
        if (TextUtils.isEmpty(configJson))
            return new ArrayList<>();

        return GsonUtils.stringToArrayList(configJson, TestConfigDTO[].class);
    }

    public boolean isQuestionsRetrieved() {
        return prefs.getBoolean(questionsRetrievedKey, false);
    }

    public void clearPrefs() {
        // Removes every key in this file, including thresholds and per-test entries, not only the
        // ones set through this class's setters.
        editor.clear().commit();
    }

    public boolean isTestsCompleted() {
        return prefs.getBoolean(testsCompletedKey, false);
    }

    @Override
    public int getBatteryTempUpperLimit() {
        // Falls back to 99 when no numeric value is stored.
        return getIntThreshold(TestResultType.DEVICE_BATTERY_TEMPERATURE, TestAttributeType.THRESHOLD_MAX_TEMPERATURE_CELCIUS, 99);
    }

    @Override
    public int getBatteryPercentageCutoff() {
        // Fixed at -1 rather than read from storage.
        return -1;
    }

    @Override
    public int getBatteryUptimeCutoff() {
        return -1;
    }

    @Override
    public int getDrainDropPercent() {
        // Drain test defaults are a 10 percent drop, 120 seconds, and a start level between 30 and
        // 95 percent; each default is used when its entry is missing or not a number.
        return getIntThreshold(TestResultType.DEVICE_BATTERY_DRAIN_TEST, TestAttributeType.THRESHOLD_DRAIN_DROP_PERCENT, 10);
    }

    @Override
    public int getDrainTimeSeconds() {
        return getIntThreshold(TestResultType.DEVICE_BATTERY_DRAIN_TEST, TestAttributeType.THRESHOLD_DRAIN_TIME_SECONDS, 120);
    }

    @Override
    public int getMaxStartLevelPercent() {
        return getIntThreshold(TestResultType.DEVICE_BATTERY_DRAIN_TEST, TestAttributeType.THRESHOLD_MAX_START_LEVEL_PERCENT, 95);
    }

    @Override
    public int getMinStartLevelPercent() {
        return getIntThreshold(TestResultType.DEVICE_BATTERY_DRAIN_TEST, TestAttributeType.THRESHOLD_MIN_START_LEVEL_PERCENT, 30);
    }

    public void setConfirmationId(String confirmationId) {
        editor.putString(confirmationIdKey, confirmationId).commit();
    }

    public void setStoreLocatorUrl(String url) {
        editor.putString(storeLocatorUrlKey, url).commit();
    }

    public String getConfirmationId() {
        return prefs.getString(confirmationIdKey, "");
    }

    public String getStoreLocatorUrl() {
        return prefs.getString(storeLocatorUrlKey, "");
    }

    public final String configsToJson(List<TestConfigDTO> configs) {
        Type configsArrayList = new TypeToken<List<TestConfigDTO>>() {
        }.getType();
        return new Gson().toJson(configs, configsArrayList);
    }

    //Saves configuration details of flow within local storage
    public void saveTestConfigs(List<TestConfigDTO> configs) {
        // A null or empty list leaves all stored configs unchanged.
        if (configs == null || configs.isEmpty())
            return;
        // This put is not committed here. The first commit in the loop below writes it too, and
        // the loop always runs at least once because the list is non-empty.
        editor.putString("LeaseTestsConfig", configsToJson(configs));
        for (TestConfigDTO testConfig : configs) {
            // Each test also gets a "LEASE_TEST#<name>" entry holding the string form of
            // getEnabled(), for example "true".
            editor.putString("LEASE_TEST#" + testConfig.getName(), testConfig.getEnabled() + "").commit();
        }
    }

    public final int getIntThreshold(TestResultType type, TestAttributeType attributeName, int defVal) {
        // The key is "<test name>#<attribute name>". For example, a stored "45" returns 45, while
        // "4.5" or "abc" fails parsing and returns defVal.
        String testName = type.getTestName() + "#" + attributeName.getTestAttributeName();
        String intVal = prefs.getString(testName, "");
        if (intVal.isEmpty())
            return defVal;
        try {
            return Integer.parseInt(intVal);
        } catch (NumberFormatException e) {
            // not a number, fall back to the default value
        }
        return defVal;
    }

    public final String getStringThreshold(TestResultType type, TestAttributeType attributeName, String defVal) {
        // The key starts with the type's own string form, followed by '#' and the attribute name;
        // a missing key returns defVal.
        String testName = type + "#" + attributeName.getTestAttributeName();
        return prefs.getString(testName, defVal);
    }
}
