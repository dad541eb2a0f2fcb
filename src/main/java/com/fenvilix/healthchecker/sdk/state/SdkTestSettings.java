package com.fenvilix.healthchecker.sdk.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestAttributeDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestAttributeType;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SdkTestSettings implements IBatteryConfigValueStorage {

    private static final String PREFS_NAME_TESTS = "SdkTestsPrefsFile";
    private static final String TESTSCONFIGS_RETRIEVED = "inhanceSdkTestsConfigsRetrieved";
    private static final String IS_USDK_ENABLED = "isUsdkEnabled";
    /*
     * long value saved against the key = the session id used for the run of all tests
     * */
    private static final String ALL_TESTS_TEST_SESSION_ID = "allTestsTestSessionId";

    protected Context context;
    protected SharedPreferences settings;
    protected SharedPreferences.Editor editor;

    private final HashMap<String, TestConfigDTO> testsConfigMap = null;

    public SdkTestSettings(Context context) {
        // Only the application context is kept, so a passed Activity is not held by this object.
        this.context = context.getApplicationContext();
        this.settings = context.getSharedPreferences(PREFS_NAME_TESTS, Context.MODE_PRIVATE);
        // One editor is shared by all setters; each put is followed by commit(), which writes
        // synchronously.
        this.editor = settings.edit();
    }

    public long getAllTestsTestSessionId() {
        // -1 means no session id has been stored.
        return settings.getLong(ALL_TESTS_TEST_SESSION_ID, -1L);
    }

    /**
     * Clears the whole prefs file, not only configs: the USDK flag, the retrieved flag, the
     * session id and every "testName#attributeName" override are removed too.
     */
    public void invalidateTestConfigs() {
        editor.clear().commit();
    }

    public boolean isUsdkEnabled() {
        return settings.getBoolean(IS_USDK_ENABLED, false);
    }

    public void setAllTestsTestSessionId(long id) {
        editor.putLong(ALL_TESTS_TEST_SESSION_ID, id).commit();
    }

    public void setIsUsdkEnabled(boolean value) {
        editor.putBoolean(IS_USDK_ENABLED, value).commit();
    }

    public void setTestConfigsRetrieved(boolean value) {
        editor.putBoolean(TESTSCONFIGS_RETRIEVED, value).commit();
    }

    public boolean hasTestConfigsRetrieved() {
        return settings.getBoolean(TESTSCONFIGS_RETRIEVED, false);
    }

    public List<TestType> getEnabledSdkTests(Context context) {
        List<TestType> enabledTests = null;
        List<TestConfigDTO> configDtoList = getStoredSdkTestsConfig();
        TestConfigParser parser = new TestConfigParser();
        // Below API 26 the parser is not called and this overload returns null, so callers must
        // handle a null list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enabledTests = parser.parseConfig(context, configDtoList);
        }
        return enabledTests;
    }

    public List<TestType> getEnabledSdkTests(Context context, List<TestType> testTypes) {
        List<TestType> enabledTests = null;
        List<TestConfigDTO> configDtoList = getStoredSdkTestsConfig();
        TestConfigParser parser = new TestConfigParser();
        // Below API 26 the parser is never called and this overload returns an empty list; callers
        // get no enabled tests rather than null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enabledTests = parser.parseConfig(context, configDtoList);
        }
        List<TestType> tests = new ArrayList<>();
        if (enabledTests == null) {
            // config could not be parsed on this platform -- no test is enabled
            return tests;
        }

        // Result keeps the order of testTypes and matches names case-insensitively; break stops a
        // caller entry being added once per matching config entry, but duplicates in testTypes are
        // kept.
        for (TestType enabledTestType : testTypes) {
            for (TestType enabledTest : enabledTests) {
                if (enabledTestType.name().equalsIgnoreCase(enabledTest.name())) {
                    tests.add(enabledTestType);
                    break;
                }
            }
        }
        return tests;
    }

    /**
     * Retrieve the stored attribute value for the test type
     *
     * @param testResultType the test the attribute belongs to
     * @param testAttribute  if the attribute value exists, return it, otherwise return the default value
     * @return the stored integer value, or the default value if none is stored or it is not a number
     */
    private int getTestAttributeIntValue(TestResultType testResultType, TestAttributeType testAttribute, int defaultValue) {
        // Look to see if the attribute has a value for the test type
        String intString = settings.getString(testResultType.getTestName() + "#" + testAttribute.getTestAttributeName(), "");
        // A missing key reads as "", so an absent override and an empty stored value both give the
        // default.
        if (intString.isEmpty()) {
            // no override exists -- return the default value
            return defaultValue;
        } else {
            // override exists -- return it instead of the test's default
            try {
                // A non-numeric value such as "abc" falls through to the default instead of
                // throwing.
                return Integer.parseInt(intString);
            } catch (NumberFormatException e) {
            }
            return defaultValue;
        }
    }

    public String getTestAttributeStringValue(TestResultType testResultType, TestAttributeType testAttribute, String defaultValue) {
        // Look to see if the attribute has a value for the test type
        return settings.getString(testResultType.getTestName() + "#" + testAttribute.getTestAttributeName(), defaultValue);
    }

    private String configDtoListToString(List<TestConfigDTO> testConfigDtoList) {
        Gson gson = new Gson();
        return gson.toJson(testConfigDtoList, new TypeToken<List<TestConfigDTO>>() {
        }.getType());
    }

    /**
     * Never returns null for a missing or empty entry; an empty list is returned.
     */
    public List<TestConfigDTO> getStoredSdkTestsConfig() {
        String servicedTestsJson = settings.getString("SdkTestsEnabledConfig", "");
        if (TextUtils.isEmpty(servicedTestsJson)) {
            return new ArrayList<TestConfigDTO>();
        }
        return GsonUtils.stringToArrayList(servicedTestsJson, TestConfigDTO[].class);
    }

    public void storeSdkTestsConfig(List<TestConfigDTO> testsConfigDTO) {
        // A null or empty list leaves the previously stored config and overrides untouched.
        if (testsConfigDTO != null && !testsConfigDTO.isEmpty()) {
            editor.putString("SdkTestsEnabledConfig", configDtoListToString(testsConfigDTO)).commit();
            // Write attribute values for each test to the preferences, keyed as "testName#attributeName"
            for (TestConfigDTO thisTestDto : testsConfigDTO) {
                if (thisTestDto.getAttributes() != null) {
                    for (TestAttributeDTO testAttributeDtoValue : thisTestDto.getAttributes()) {
                        // Key format must match the one read in getTestAttributeIntValue and
                        // getTestAttributeStringValue, where getTestName() must equal the DTO
                        // name. Overrides missing from a new config are not removed.
                        editor.putString(thisTestDto.getName() + "#" + testAttributeDtoValue.getName(), testAttributeDtoValue.getValue()).commit();
                    }
                }
            }
        }
    }

    /**
     * -1 signals that no percentage cutoff applies.
     */
    @Override
    public int getBatteryPercentageCutoff() {
        // No cutoff defined
        return -1;
    }

    @Override
    public int getBatteryTempUpperLimit() {
        int defaultValue = 99;

        return getTestAttributeIntValue(TestResultType.DEVICE_BATTERY_TEMPERATURE,
                TestAttributeType.THRESHOLD_MAX_TEMPERATURE_CELCIUS,
                defaultValue);
    }

    /**
     * -1 signals that no uptime cutoff applies.
     */
    @Override
    public int getBatteryUptimeCutoff() {
        // No cutoff defined
        return -1;
    }

    @Override
    public int getDrainDropPercent() {
        // With no override the drain test uses a 10 percent drop over the 120 seconds set in
        // getDrainTimeSeconds.
        int defaultValue = 10;

        return getTestAttributeIntValue(TestResultType.DEVICE_BATTERY_DRAIN_TEST,
                TestAttributeType.THRESHOLD_DRAIN_DROP_PERCENT,
                defaultValue);
    }

    @Override
    public int getDrainTimeSeconds() {
        int defaultValue = 120;

        return getTestAttributeIntValue(TestResultType.DEVICE_BATTERY_DRAIN_TEST,
                TestAttributeType.THRESHOLD_DRAIN_TIME_SECONDS,
                defaultValue);
    }

    @Override
    public int getMaxStartLevelPercent() {
        // Upper battery level threshold for starting the Battery Drain test
        int defaultValue = 95;

        return getTestAttributeIntValue(TestResultType.DEVICE_BATTERY_DRAIN_TEST,
                TestAttributeType.THRESHOLD_MAX_START_LEVEL_PERCENT,
                defaultValue);
    }

    @Override
    public int getMinStartLevelPercent() {
        // Lower battery level threshold for starting the Battery Drain test
        int defaultValue = 30;

        return getTestAttributeIntValue(TestResultType.DEVICE_BATTERY_DRAIN_TEST,
                TestAttributeType.THRESHOLD_MIN_START_LEVEL_PERCENT,
                defaultValue);
    }
}
