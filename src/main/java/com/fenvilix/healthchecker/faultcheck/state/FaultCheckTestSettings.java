/*
 * Persists fault-check test settings in one private SharedPreferences file and reads them back for
 * the battery checks and for test selection. Config lists are stored as Gson JSON under fixed
 * keys. Each test attribute is also copied into its own entry keyed "testName#attributeName",
 * which the battery getters parse, falling back to defaults. Test pojo lists are keyed by the name
 * of the ConfigFeature in use in the DiagnosticsSession, so storing, reading and clearing must
 * happen while the same feature is active. Writes go through one shared editor and commit
 * synchronously, and invalidateTestConfigs wipes every key.
 */
package com.fenvilix.healthchecker.faultcheck.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestAttributeDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestAttributeType;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.UsdkTestSelectionAdapterDTO;
import com.fenvilix.healthchecker.sdk.TestPojo;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaultCheckTestSettings implements IBatteryConfigValueStorage {

	/**
	 * Names the preferences file and is also the key under which storeTestsConfig writes the
	 * general config JSON.
	 */
	private static final String PREFS_NAME_TESTS = "FaultCheckTestsPrefsFile";
	private static final String HOME_FLOW_TESTS = "HomeFlowSelectedTests";
	private static final String TESTSCONFIGS_RETRIEVED = "faultCheckTestsConfigsRetrieved";
	private static final String PREFS_NAME_TESTS_POJO = "TestPojos";
	private final HashMap<String, TestConfigDTO> testsConfigMap = null;
	protected Context context;
	protected SharedPreferences settings;
	/**
	 * One editor is created once and reused by every write, so each commit also flushes any edits
	 * still pending on it.
	 */
	protected SharedPreferences.Editor editor;

	public FaultCheckTestSettings(Context context) {
		// The application context is kept for the later DiagnosticsSession lookups that pick the
		// feature key.
		this.context = context.getApplicationContext();
		this.settings = context.getSharedPreferences(PREFS_NAME_TESTS, Context.MODE_PRIVATE);
		this.editor = this.settings.edit();
	}

	private String configDtoListToString(List<TestConfigDTO> testsConfig) {
		Gson gson = new Gson();
		return gson.toJson(testsConfig, new TypeToken<List<TestConfigDTO>>() {
		}.getType());
	}

	// Attribute values are stored under the key "testName#attributeName"
	private int getTestAttributeIntValue(TestResultType test, TestAttributeType attributeType, int defaultValue) {
		// A missing key and a stored empty string both give the default, and text that is not a
		// whole int also falls back: "45" returns 45, but "45.5" or "abc" returns defaultValue.
		String value = settings.getString(test.getTestName() + "#" + attributeType.getTestAttributeName(), "");
		if (value.isEmpty()) {
			return defaultValue;
		}
		int result;
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			result = defaultValue;
		}
		return result;
	}

	private String testDtoListToString(ArrayList<TestPojo> testPojoList) {
		Gson gson = new Gson();
		return gson.toJson(testPojoList, new TypeToken<ArrayList<TestPojo>>() {
		}.getType());
	}

	public void clearTestPojoList() {
		// The key is the active feature's enum name, so only that feature's pojo list is emptied,
		// and the empty string reads back as an empty list in getStoredTestPojos.
		ConfigFeature configFeatures = DiagnosticsSession.get(context).getTestSessionManager().getFeatureInUse();
		editor.putString(configFeatures.name(), "").commit();
	}

	@Override
	public int getBatteryPercentageCutoff() {
		// Fixed at -1 and never read from stored attributes.
		return -1;
	}

	@Override
	public int getBatteryTempUpperLimit() {
		return getTestAttributeIntValue(TestResultType.DEVICE_BATTERY_TEMPERATURE,
				TestAttributeType.THRESHOLD_MAX_TEMPERATURE_CELCIUS, 99);
	}

	@Override
	public int getBatteryUptimeCutoff() {
		return -1;
	}

	@Override
	public int getDrainDropPercent() {
		return getTestAttributeIntValue(TestResultType.DEVICE_BATTERY_DRAIN_TEST,
				TestAttributeType.THRESHOLD_DRAIN_DROP_PERCENT, 10);
	}

	@Override
	public int getDrainTimeSeconds() {
		// The default is 120 seconds when no drain-time attribute is stored or it does not parse.
		return getTestAttributeIntValue(TestResultType.DEVICE_BATTERY_DRAIN_TEST,
				TestAttributeType.THRESHOLD_DRAIN_TIME_SECONDS, 60 * 2);
	}

	public List<UsdkTestSelectionAdapterDTO> getHomeFlowSelectedTests() {

		// Reads the JSON written by storeHomeTestsConfig; when nothing is stored the result is a
		// new empty list, not null.
		String homeSelectedTestsString = settings.getString(HOME_FLOW_TESTS, "");

		if (TextUtils.isEmpty(homeSelectedTestsString)) {
			return new ArrayList<>();
		}

		return GsonUtils.stringToArrayList(homeSelectedTestsString, UsdkTestSelectionAdapterDTO[].class);
	}

	@Override
	public int getMaxStartLevelPercent() {
		return getTestAttributeIntValue(TestResultType.DEVICE_BATTERY_DRAIN_TEST,
				TestAttributeType.THRESHOLD_MAX_START_LEVEL_PERCENT, 95);
	}

	@Override
	public int getMinStartLevelPercent() {
		return getTestAttributeIntValue(TestResultType.DEVICE_BATTERY_DRAIN_TEST,
				TestAttributeType.THRESHOLD_MIN_START_LEVEL_PERCENT, 30);
	}

	public List<TestConfigDTO> getStoredFraudTestsConfig() {
		// Reads the JSON that storeFraudCheckTestsConfig writes under this literal key.
		String str = settings.getString("FraudTestsEnabledConfig", "");
		if (TextUtils.isEmpty(str)) {
			return new ArrayList<>();
		}
		return GsonUtils.stringToArrayList(str, TestConfigDTO[].class);
	}

	public ArrayList<TestPojo> getStoredTestPojos() {
		// Must run under the same ConfigFeature as the matching storeTestPojoList call, otherwise
		// another feature's list, or an empty one, comes back.
		ConfigFeature configFeatures = DiagnosticsSession.get(context).getTestSessionManager().getFeatureInUse();
		String str = settings.getString(configFeatures.name(), "");
		if (TextUtils.isEmpty(str)) {
			return new ArrayList<>();
		}
		return (ArrayList<TestPojo>) GsonUtils.stringToArrayList(str, TestPojo[].class);
	}

	public List<TestConfigDTO> getStoredTestsConfig() {
		// The file-name constant doubles as the key for the general config JSON.
		String str = settings.getString(PREFS_NAME_TESTS, "");
		if (TextUtils.isEmpty(str)) {
			return new ArrayList<>();
		}
		return GsonUtils.stringToArrayList(str, TestConfigDTO[].class);
	}

	public String getTestAttributeStringValue(TestResultType test, TestAttributeType attributeType, String defaultValue) {
		// Unlike the int variant, the raw string is returned without parsing, and a stored empty
		// string is returned as is rather than replaced by defaultValue.
		return settings.getString(test.getTestName() + "#" + attributeType.getTestAttributeName(), defaultValue);
	}

	public boolean hasTestConfigsRetrieved() {
		return settings.getBoolean(TESTSCONFIGS_RETRIEVED, false);
	}

	public void invalidateTestConfigs() {
		// Removes every key in this file, not only the configs: the home selection, fraud config,
		// attribute entries, pojo lists and the retrieved flag all go, so hasTestConfigsRetrieved
		// returns false afterwards.
		editor.clear().commit();
	}

	public void setTestConfigsRetrieved(boolean retrieved) {
		editor.putBoolean(TESTSCONFIGS_RETRIEVED, retrieved).commit();
	}

	public void storeFraudCheckTestsConfig(List<TestConfigDTO> testConfigs) {
		// A null or empty list leaves the stored values untouched rather than clearing them.
		if ((testConfigs != null) && !testConfigs.isEmpty()) {
			editor.putString("FraudTestsEnabledConfig", configDtoListToString(testConfigs)).commit();

			// Attributes share the "name#attr" key space with storeTestsConfig, so for a matching
			// test and attribute whichever store runs last decides the value.
			for (TestConfigDTOBase element : testConfigs) {
				if (element.getAttributes() != null) {
					for (TestAttributeDTO attr : element.getAttributes()) {
						editor.putString(element.getName() + "#" + attr.getName(), attr.getValue()).commit();
					}
				}
			}
		}
	}

	public void storeHomeTestsConfig(ArrayList<UsdkTestSelectionAdapterDTO> homeSelectedTests) {
		if ((homeSelectedTests != null) && !homeSelectedTests.isEmpty()) {
			// This put is not committed on its own; the first commit in the loop below writes it
			// along with that entry, since both go through the shared editor and the list is known
			// to be non-empty.
			editor.putString(HOME_FLOW_TESTS, configDtoListToString(homeSelectedTests));
			for (UsdkTestSelectionAdapterDTO element : homeSelectedTests)

			{
				// Each selected test's name maps to its UsdkId as text, e.g. an id of 7 is stored
				// as "7".
				editor.putString(element.getName(), element.UsdkId() + "").commit();
			}
			String str = settings.getString(HOME_FLOW_TESTS, "");
		}
	}

	public void storeTestPojoList(ArrayList<TestPojo> testPojoList) {
		if ((testPojoList != null) && !testPojoList.isEmpty()) {
			ConfigFeature configFeatures = DiagnosticsSession.get(context).getTestSessionManager().getFeatureInUse();
			// The list is keyed by the feature active at store time; a null or empty list keeps
			// the previous value, and clearTestPojoList is the way to empty it.
			editor.putString(configFeatures.name(), testDtoListToString(testPojoList)).commit();
		}
	}

	public void storeTestsConfig(List<TestConfigDTO> testConfigs) {
		if ((testConfigs != null) && !testConfigs.isEmpty()) {
			editor.putString(PREFS_NAME_TESTS, configDtoListToString(testConfigs)).commit();

			for (TestConfigDTOBase element : testConfigs) {
				if (element.getAttributes() != null) {
					for (TestAttributeDTO attr : element.getAttributes()) {
						editor.putString(element.getName() + "#" + attr.getName(), attr.getValue()).commit();
					}
				} else {
					// A test with no attribute list still gets an entry under its bare name
					// holding the fixed text "value".
					editor.putString(element.getName(), "value").commit();
				}
			}
		}
	}

	/**
	 * This overload is chosen for ArrayList<UsdkTestSelectionAdapterDTO> arguments, as in
	 * storeHomeTestsConfig; the erased parameter types differ (ArrayList against List), so both
	 * overloads compile, and the TypeToken keeps the element type for Gson.
	 */
	private String configDtoListToString(ArrayList<UsdkTestSelectionAdapterDTO> tests) {
		Gson gson = new Gson();
		return gson.toJson(tests, new TypeToken<ArrayList<UsdkTestSelectionAdapterDTO>>() {
		}.getType());
	}
}
