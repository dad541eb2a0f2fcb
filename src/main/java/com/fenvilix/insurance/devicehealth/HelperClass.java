/*
 * Persists insurance test configuration and eligibility results as JSON strings in a
 * SharedPreferences file whose name each caller passes in. Test lists live under TEST_ENABLED_KEY,
 * and getStoredTestsConfig or getDeviceTestsList read them back as an empty list when nothing is
 * stored. Eligibility results live under INSURANCE_VALIDATION_KEY and read back as null when
 * absent. Both eligibility DTO types share that one key, so saving either replaces the other, and
 * a reader must use the type that was last saved. Every write goes through commit, which writes
 * synchronously and blocks the calling thread.
 */
package com.fenvilix.insurance.devicehealth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestAttributeDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.utils.GsonUtils;
import com.fenvilix.insurance.presales.webservices.dto.EligibilityBmpDTO;
import com.fenvilix.insurance.presales.webservices.dto.EligibilityDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HelperClass {

    /**
     * Key for the JSON test list; shared by every store and read method here.
     */
    public static final String TEST_ENABLED_KEY = "InsTestsEnabledConfig";
    public static final String INSURANCE_VALIDATION_KEY = "InsuranceValidity";


    public void storeInsuranceTestsConfig(Context context, List<TestConfigDTOBase> list, String toStore) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(toStore, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // A null or empty list writes nothing, leaving any earlier entries in the file as they
        // were.
        if (list != null && !list.isEmpty()) {
            editor.putString(TEST_ENABLED_KEY, testConfigDtoListToString(list)).commit();

            for (TestConfigDTOBase config : list) {
                if (config.getAttributes() != null) {
                    // Each attribute gets its own key made of the config name, a # and the
                    // attribute name; a config BATTERY with attribute limit is stored as
                    // BATTERY#limit.
                    for (TestAttributeDTO attrib : config.getAttributes()) {
                        // The JSON put above is committed on its own before this loop.
                        editor.putString(config.getName() + "#" + attrib.getName(), attrib.getValue()).commit();
                    }
                } else {
                    // Configs without attributes still get a key under their bare name, holding
                    // the literal value; setTestStatus overwrites it when it writes a state under
                    // the same name.
                    editor.putString(config.getName(), "value").commit();
                }
            }
        }
    }


    public List<TestConfigDTO> getStoredTestsConfig(Context context, String file) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
        String jsonString = pref.getString(TEST_ENABLED_KEY, "");

        // A missing key returns the empty-string default, so callers get an empty list rather than
        // null.
        if (TextUtils.isEmpty(jsonString)) {
            return new ArrayList<>();
        }

        return GsonUtils.stringToArrayList(jsonString, TestConfigDTO[].class);
    }

    public boolean saveTests(Context context, List<TestConfigDTOBase> params, String toStore) {
        // Empty input returns false without touching the file; a null list throws.
        if (params.isEmpty()) {
            return false;
        }
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(toStore, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(TEST_ENABLED_KEY, configDtoListToString(params));

        // Returns commit's result: true only when the write reached storage.
        return editor.commit();
    }

    public boolean saveTestConfigDTOTests(Context context, List<TestConfigDTO> params, String toStore) {
        if (params.isEmpty()) {
            return false;
        }
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(toStore, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(TEST_ENABLED_KEY, testTestConfigDtoListToString(params));

        return editor.commit();
    }

    public boolean hasTests(Context context, String toStore) {
        List<TestConfigDTO> stored = getStoredTestsConfig(context, toStore);
        // True when a non-empty list is read back; the file is read again on each call.
        return !stored.isEmpty();
    }

    public List<TestConfigDTOBase> getDeviceTestsList(Context context, String toStore) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(toStore, Context.MODE_PRIVATE);
        String jsonString = pref.getString(TEST_ENABLED_KEY, "");

        if (TextUtils.isEmpty(jsonString)) {
            return new ArrayList<>();
        }

        // Parses the same JSON as getStoredTestsConfig, but into the base type.
        return GsonUtils.stringToArrayList(jsonString, TestConfigDTOBase[].class);
    }

    public final String configDtoListToString(List<TestConfigDTOBase> list) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<TestConfigDTOBase>>() {
        }.getType();
        // The TypeToken gives Gson the full generic list type for serialization.
        return gson.toJson(list, type);
    }

    public final String testConfigDtoListToString(List<TestConfigDTOBase> list) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<TestConfigDTO>>() {
        }.getType();
        return gson.toJson(list, type);
    }

    public final String testTestConfigDtoListToString(List<TestConfigDTO> list) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<TestConfigDTO>>() {
        }.getType();
        return gson.toJson(list, type);
    }

    public void setTestStatus(Context context, String sharedPrefsFileName, String testName, String state) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(sharedPrefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Writes the state under the bare test name, the same key storeInsuranceTestsConfig uses
        // for configs without attributes.
        editor.putString(testName, state);
        editor.commit();
    }

    /*
     * Saves the insurance validity status to prefs
     * */
    public void saveInsuranceValidityStatus(Context context, EligibilityDTO apiResult, String toStore) {
        // Null results are ignored, so an earlier stored status survives.
        if (apiResult == null) return;
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(toStore, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(INSURANCE_VALIDATION_KEY, dtoToString(apiResult));
        editor.commit();
    }

    /*
     * Saves the BMP insurance validity status to prefs
     * */
    public void saveInsuranceValidityStatus(Context context, EligibilityBmpDTO apiResult, String toStore) {
        if (apiResult == null) return;
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(toStore, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Uses the same key as the other overload, so this replaces a stored EligibilityDTO.
        editor.putString(INSURANCE_VALIDATION_KEY, dtoToString(apiResult));
        editor.commit();
    }

    public final String dtoToString(EligibilityDTO params) {
        Gson gson = new Gson();
        Type type = new TypeToken<EligibilityDTO>() {
        }.getType();
        return gson.toJson(params, type);
    }

    public final String dtoToString(EligibilityBmpDTO params) {
        Gson gson = new Gson();
        Type type = new TypeToken<EligibilityBmpDTO>() {
        }.getType();
        return gson.toJson(params, type);
    }

    /*
     * Get stored Insurance validity status
     * */
    public EligibilityDTO getStoredInsuranceValidityStatus(Context context, String toStore) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(toStore, Context.MODE_PRIVATE);
        String jsonString = pref.getString(INSURANCE_VALIDATION_KEY, "");

        // Nothing stored, or a value cleared by resetInsuranceValidityStatus, yields null.
        if (TextUtils.isEmpty(jsonString)) return null;
        return GsonUtils.stringToJson(jsonString, EligibilityDTO.class);
    }

    /*
     * Get stored Insurance validity status BMP
     * */
    public EligibilityBmpDTO getStoredBmpInsuranceValidityStatus(Context context, String toStore) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(toStore, Context.MODE_PRIVATE);
        String jsonString = pref.getString(INSURANCE_VALIDATION_KEY, "");

        if (TextUtils.isEmpty(jsonString)) return null;
        // Parses whatever JSON is under the shared key, including one saved from an
        // EligibilityDTO.
        return GsonUtils.stringToJson(jsonString, EligibilityBmpDTO.class);
    }

    /*
     * Reset insurance validity cached prefs
     * */
    public void resetInsuranceValidityStatus(Context context, String toStore) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(toStore, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        // SharedPreferences treats putting null as removing the key, so both getters then return
        // null.
        editor.putString(INSURANCE_VALIDATION_KEY, null);
        editor.commit();
    }

}
