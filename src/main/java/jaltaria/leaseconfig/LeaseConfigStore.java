/*
 * Saves a list of test configs as one JSON string in a preferences file named by the caller, and
 * reads it back as TestConfigDTO objects. Writes go through commit(), so each save returns whether
 * the data reached storage.
 */
package jaltaria.leaseconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LeaseConfigStore {

    public final static String configKey = "LeaseTestsEnabledConfig";

    public LeaseConfigStore() {
    }

    public boolean saveConfig(Context context, List<TestConfigDTOBase> config, String prefsFileName) {
        // An empty list writes nothing and returns false, so any previously saved config stays in
        // place.
        if(config.isEmpty())
            return false;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(prefsFileName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(configKey, configsToJson(config));
        return editor.commit();
    }

    public List<TestConfigDTO> loadConfig(Context context,String prefsFileName) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(prefsFileName, 0);
        String configJson = prefs.getString(configKey, "");
        // A missing or empty entry yields a new empty list rather than null.
        if(TextUtils.isEmpty(configJson))
            return new ArrayList<>();
        else
            return GsonUtils.stringToArrayList(configJson, TestConfigDTO[].class);
    }

    public final String configsToJson(List<TestConfigDTOBase> configs) {
        // The TypeToken gives Gson the full generic list type, which a plain List.class cannot
        // carry because of type erasure.
        Type configsArrayList = new TypeToken<List<TestConfigDTOBase>>() {
        }.getType();
        return new Gson().toJson(configs, configsArrayList);
    }

    public boolean saveValue(Context context, String prefsFileName, String key, String value) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(prefsFileName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores any string under any key in the named file and returns the commit result.
        editor.putString(key, value);
        return editor.commit();
    }
}
