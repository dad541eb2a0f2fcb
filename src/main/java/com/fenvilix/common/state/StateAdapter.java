/*
 * Saves and loads one object of type T as a JSON string under a fixed key in the private "state"
 * preferences file. It uses Gson with a registered Date adapter so Date fields round-trip through
 * the adapter's format. getState returns null when nothing has been saved under the key. Both
 * methods are synchronized on the adapter instance, so concurrent calls on one instance do not
 * interleave.
 */
package com.fenvilix.common.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvilix.framework.state.GsonDateAdapter;

import java.util.Date;

public class StateAdapter<T> {

    public Class<T> valueClass;
    public String key;
    public final String prefsName = "state";

    /**
     * The context argument is not kept; each call passes its own context to reach the preferences.
     */
    public StateAdapter(Context context, Class<T> valueClass, String key) {
        this.valueClass = valueClass;
        this.key = key;
    }

    public synchronized T getState(Context context) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonDateAdapter())
                .create();
        String json = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
        if (json != null) {
            return gson.fromJson(json, valueClass);
        }
        return null;
    }

    public synchronized void saveState(Context context, T value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonDateAdapter())
                .create();
        String json = gson.toJson(value);
        editor.putString(key, json).commit();
    }
}
