/*
 * Stores and loads the list of enabled test configs as one JSON string in a SharedPreferences file
 * whose name the caller passes. saveTests writes the list, and getDeviceTestsList and hasTests
 * read it back from the same key. setTestStatus writes other string keys into the same file.
 */
package com.fenvilix.validation.devicehealth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ValidationHelperClass
{
    /**
     * The code uses this value as the key the JSON list is stored under, not as a file name.
     */
    public static final String VALIDATION_TESTS_SHARED_PREF_FILE = "ValidTestsEnabledConfig";

    public void saveTests(Context context, List<TestConfigDTO> deviceTestDTOList, String sharedPreferenceFileName)
    {

        // An empty list is never written, so any previously saved list stays in place.
        if (deviceTestDTOList.isEmpty())
            return;
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(sharedPreferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(VALIDATION_TESTS_SHARED_PREF_FILE, configDtoListToString(deviceTestDTOList));
        // commit writes synchronously and its success flag is not checked.
        editor.commit();
    }


    public boolean hasTests(Context context, String sharedPreferenceFileName)
    {
        // Loads and parses the whole list just to test whether it is empty.
        return !getDeviceTestsList(context, sharedPreferenceFileName).isEmpty();
    }


    public List<TestConfigDTO> getDeviceTestsList(Context context, String sharedPreferenceFileName)
    {


        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(sharedPreferenceFileName, Context.MODE_PRIVATE);
        String storedDeviceTests = sharedPreferences.getString(VALIDATION_TESTS_SHARED_PREF_FILE, "");
        // A missing value comes back as the "" default, and the method returns a new empty list
        // rather than null.
        if (TextUtils.isEmpty(storedDeviceTests))
        {
            return new ArrayList<>();
        }
        return GsonUtils.stringToArrayList(storedDeviceTests, TestConfigDTO[].class);
    }

    public final String configDtoListToString(List<TestConfigDTO> testConfigDTOS)
    {
        // The anonymous TypeToken subclass keeps the generic List<TestConfigDTO> type for Gson,
        // which plain List.class would lose.
        return new Gson().toJson(testConfigDTOS, new TypeToken<List<TestConfigDTO>>()
        {
        }.getType());
    }

    /**
     * This writes into the same file as the test list, so a key equal to
     * VALIDATION_TESTS_SHARED_PREF_FILE would overwrite the saved tests.
     */
    public void setTestStatus(Context context, String sharedPreferenceFileName, String key,  String testStatus) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(sharedPreferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, testStatus);
        editor.commit();
    }
}
