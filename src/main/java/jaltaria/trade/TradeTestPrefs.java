/*
 * Persists trade-in test state in a private SharedPreferences file: boolean progress flags, the
 * store locator URL, a test session id, a journey id and the list of test configurations as JSON.
 * It also supplies battery limits for IBatteryConfigValueStorage by reading thresholds stored as
 * strings under "<test name>#<attribute name>" keys, falling back to fixed defaults. The
 * constructor creates one Editor that every writer shares, and most setters commit synchronously,
 * so a value is on disk when the setter returns. Config lists are saved twice: as one JSON string
 * and as one enabled entry per test.
 */
package jaltaria.trade;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestAttributeType;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TradeTestPrefs
        implements IBatteryConfigValueStorage
{
    public Context context;
    public SharedPreferences prefs;
    /**
     * Shared by all writers, so a value put but not committed stays staged here until the next
     * commit by any method flushes it.
     */
    public SharedPreferences.Editor editor;

    public static final String PREFS_FILE_NAME = "TradeTestsPrefsFile";
    public static final String KEY_QUESTIONS_RETRIEVED = "tradeQuestionsRetrieved";
    public static final String KEY_TESTS_CONFIGS_RETRIEVED = "tradeTestsConfigsRetrieved";
    public static final String KEY_TEST_CONFIG_PLAY_SHOWN = "tradeTestConfigPlayShown";
    public static final String KEY_TESTS_COMPLETED = "tradeTestsCompleted";
    public static final String KEY_BACKGROUND_TESTS_COMPLETED = "tradeBackgroundTestsCompleted";
    public static final String KEY_STORE_LOCATOR_URL = "TRADE_STORE_LOCATOR_URL";

    public static final String KEY_INTRO_TESTS_SHOWN =  "STORE_TRADE_INTRO_TESTS_SHOWN";
    public static final String KEY_STORE_TESTS_COMPLETE = "STORE_TRADE_TESTS_COMPLETE";
    public static final String KEY_TEST_SESSION_ID = "TRADE_IN_TEST_SESSION_ID";
    public static final String KEY_JOURNEY_ID = "Trade_in_journey_id";

    public TradeTestPrefs(Context context)
    {
        // Only the application context is kept, so holding this object does not keep an Activity
        // alive.
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    public void setQuestionsRetrieved(boolean value)
    {
        // commit() writes synchronously on the calling thread; its boolean result is ignored here
        // and in the other setters.
        editor.putBoolean(KEY_QUESTIONS_RETRIEVED, value).commit();
    }

    public void setIntroTestsShown(boolean value)
    {
        editor.putBoolean(KEY_INTRO_TESTS_SHOWN, value).commit();
    }

    public void setStoreTestsComplete(boolean value)
    {
        editor.putBoolean(KEY_STORE_TESTS_COMPLETE, value).commit();
    }

    public void setTestConfigPlayShown(boolean value)
    {
        editor.putBoolean(KEY_TEST_CONFIG_PLAY_SHOWN, value).commit();
    }

    public boolean isQuestionsRetrieved()
    {
        return prefs.getBoolean(KEY_QUESTIONS_RETRIEVED, false);
    }

    public void clear()
    {
        // Removes every key in the file, including flags, session id, journey id, saved configs
        // and stored thresholds.
        editor.clear().commit();
    }

    public boolean isIntroTestsShown()
    {
        return prefs.getBoolean(KEY_INTRO_TESTS_SHOWN, false);
    }

    @Override
    public int getBatteryPercentageCutoff()
    {
        // No stored value is read for this limit; it is always -1.
        return -1;
    }

    @Override
    public int getBatteryTempUpperLimit()
    {
        // Example: a stored value of "45" under the temperature test's key returns 45, while a
        // missing or non-numeric value returns 99.
        return getThresholdInt(TestResultType.DEVICE_BATTERY_TEMPERATURE, TestAttributeType.THRESHOLD_MAX_TEMPERATURE_CELCIUS, 99);
    }

    @Override
    public int getBatteryUptimeCutoff()
    {
        return -1;
    }

    @Override
    public int getDrainDropPercent()
    {
        // All four drain limits share the drain test's name as key prefix and differ only in
        // attribute name and default (10, 120, 95, 30).
        return getThresholdInt(TestResultType.DEVICE_BATTERY_DRAIN_TEST, TestAttributeType.THRESHOLD_DRAIN_DROP_PERCENT, 10);
    }

    @Override
    public int getDrainTimeSeconds()
    {
        return getThresholdInt(TestResultType.DEVICE_BATTERY_DRAIN_TEST, TestAttributeType.THRESHOLD_DRAIN_TIME_SECONDS, 120);
    }

    @Override
    public int getMaxStartLevelPercent()
    {
        return getThresholdInt(TestResultType.DEVICE_BATTERY_DRAIN_TEST, TestAttributeType.THRESHOLD_MAX_START_LEVEL_PERCENT, 95);
    }

    @Override
    public int getMinStartLevelPercent()
    {
        return getThresholdInt(TestResultType.DEVICE_BATTERY_DRAIN_TEST, TestAttributeType.THRESHOLD_MIN_START_LEVEL_PERCENT, 30);
    }

    public boolean isStoreTestsComplete()
    {
        return prefs.getBoolean(KEY_STORE_TESTS_COMPLETE, false);
    }

    public boolean isTestsCompleted()
    {
        return prefs.getBoolean(KEY_TESTS_COMPLETED, false);
    }

    public boolean isBackgroundTestsCompleted() { return prefs.getBoolean(KEY_BACKGROUND_TESTS_COMPLETED, false); }

    public boolean isTestConfigPlayShown()
    {
        return prefs.getBoolean(KEY_TEST_CONFIG_PLAY_SHOWN, false);
    }

    /**
     * Generic form of the named setters; any key works, including the KEY_ constants above.
     */
    public void setFlag(String key, boolean value)
    {
        editor.putBoolean(key, value).commit();
    }

    public void saveTestConfigs(List<TestConfigDTOBase> value)
    {
        // A null or empty list leaves both the JSON and the per-test entries untouched, so earlier
        // saved configs remain.
        if(value != null && !value.isEmpty())
        {
            // Only staged here; it reaches disk through the first commit inside the loop, which
            // flushes the shared editor.
            editor.putString("TestsEnabledConfig", serializeTestConfigs(value));
            for(TestConfigDTOBase config : value)
            {
                // Stored as the text of getEnabled() under "TRADE_TEST#" plus the config name; if
                // two configs share a name, the later one's value wins.
                editor.putString("TRADE_TEST#" + config.getName(), "" + config.getEnabled()).commit();
            }
        }
    }

    public void setStoreLocatorUrl(String url)
    {
        editor.putString(KEY_STORE_LOCATOR_URL, url).commit();
    }

    /**
     * Produces the JSON that getEnabledTestConfigs later parses back as a TestConfigDTO array.
     */
    public final String serializeTestConfigs(List<TestConfigDTOBase> configs)
    {
        Gson gson = new Gson();
        Type type = new TypeToken<List<TestConfigDTO>>(){}.getType();
        return gson.toJson(configs, type);
    }

    public void setTestsCompleted(boolean value)
    {
        editor.putBoolean(KEY_TESTS_COMPLETED, value).commit();
    }

    public void setBackgroundTestsCompleted(boolean value)
    {
        editor.putBoolean(KEY_BACKGROUND_TESTS_COMPLETED, value).commit();
    }

    public boolean getFlag(String key)
    {
        return prefs.getBoolean(key, false);
    }

    public String getStoreLocatorUrl()
    {
        // Returns an empty string, not null, when no URL was saved.
        return prefs.getString(KEY_STORE_LOCATOR_URL, "");
    }

    private String serializeConfigs(List<TestConfigDTO> configs)
    {
        Gson gson = new Gson();
        Type type = new TypeToken<List<TestConfigDTO>>(){}.getType();
        return gson.toJson(configs, type);
    }

    /**
     * Writes the same "TestsEnabledConfig" key and per-test entries as saveTestConfigs, so
     * whichever of the two runs last wins.
     */
    public void saveEnabledConfigs(List<TestConfigDTO> value)
    {
        if(value != null && !value.isEmpty())
        {
            editor.putString("TestsEnabledConfig", serializeConfigs(value));
            for(TestConfigDTOBase config : value)
            {
                editor.putString("TRADE_TEST#" + config.getName(), "" + config.getEnabled()).commit();
            }
        }
    }

    public long getTestSessionId()
    {
        // -1 means no session id is stored, including after clear().
        return prefs.getLong(KEY_TEST_SESSION_ID, -1);
    }

    public List<? extends TestConfigDTO> getEnabledTestConfigs()
    {
        // A missing key and a stored empty string both lead to a new empty list rather than null.
        String configJson = prefs.getString("TestsEnabledConfig", "");
        if(TextUtils.isEmpty(configJson))
        {
            return new ArrayList<>();
        }

        // Otherwise GsonUtils parses the JSON array into TestConfigDTO objects.
        return GsonUtils.stringToArrayList(configJson, TestConfigDTO[].class);
    }

    public void setJourneyId(String journeyId)
    {
        editor.putString(KEY_JOURNEY_ID, journeyId).commit();
    }

    public String getJourneyId()
    {
        // Unlike getStoreLocatorUrl, the default here is null.
        return prefs.getString(KEY_JOURNEY_ID, null);
    }

    private int getThresholdInt(TestResultType testName, TestAttributeType attributeName, int defaultValue)
    {
        // The key is the test's name, "#", then the attribute's name, the same form that all
        // battery getters depend on.
        String sValue = prefs.getString(testName.getTestName() + "#" + attributeName.getTestAttributeName(), "");

        if(sValue.isEmpty())
        {
            return defaultValue;
        }
        else
        {
            try
            {
                // Only plain integer text parses; "12.5" or " 12" throws and falls back to the
                // default.
                return Integer.parseInt(sValue);
            }
            catch(NumberFormatException e)
            {
                return defaultValue;
            }
        }
    }

    private String getThresholdString(TestResultType testName, TestAttributeType attributeName, String defaultValue)
    {
            return prefs.getString(testName + "#" + attributeName, defaultValue);
    }

    public void setTestSessionId(long sessionId)
    {
        editor.putLong(KEY_TEST_SESSION_ID, sessionId).commit();
    }
}
