package com.fenvilix.healthchecker.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the JSON that the settings and outcome stores keep.
 */
public class GsonUtils {

    /**
     * Parses a JSON array into a list of the array's element type, e.g.
     * stringToArrayList(json, Question[].class). An empty or null string, or the JSON literal
     * null, gives an empty list.
     */
    public static <T> ArrayList<T> stringToArrayList(String json, Class<? extends T[]> clazz) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        T[] array = new Gson().fromJson(json, clazz);
        if (array == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Parses a JSON object into clazz; null for an empty or null string.
     */
    public static <T> T stringToJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, clazz);
    }
}
