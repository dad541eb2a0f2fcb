/*
 * Stores device and user HMAC credentials in a private SharedPreferences file. The device secret
 * is Base64-encoded on write and decoded on read, while the user key, secret and expiry are stored
 * as given. Every setter commits through one shared editor, and getters fall back to an empty
 * string or zero when nothing was saved.
 */
package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class KeysAdapter {

    public static final String KEYS_PREFS_NAME = "HmacKeyPrefs";

    public static final String DEVICE_KEY = "deviceKey";
    public static final String DEVICE_SECRET = "deviceSecret";

    public static final String USER_KEY = "userKey";
    public static final String USER_SECRET = "userSecret";
    public static final String USER_EXPIRY = "userExpiry";

    public Context appContext;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public KeysAdapter(Context appContext) {
        // The application context outlives any activity that might be passed in.
        this.appContext = appContext.getApplicationContext();
        prefs = appContext.getSharedPreferences(KEYS_PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public final String decodeSecret(String apiSecret) {
        byte[] data = Base64.decode(apiSecret.getBytes(), Base64.DEFAULT);
        String secret = null;
        try {
            secret = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return secret;
    }

    public final String encodeSecret(String apiSecret) {
        byte[] data = null;
        try {
            data = apiSecret.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps long output and ends with a newline; decodeSecret decodes with the
        // same flag, which skips those line breaks.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public String getDeviceKey() {
        return prefs.getString(DEVICE_KEY, "");
    }

    public String getDeviceSecret() {
        String encodedSecret = prefs.getString(DEVICE_SECRET, "");
        // Callers get the plain secret as it was passed to setDeviceSecret.
        return decodeSecret(encodedSecret);
    }

    public long getUserExpiry() {
        // Zero is returned when no expiry was saved, which UserKeys treats as never expiring.
        return prefs.getLong(USER_EXPIRY, 0);
    }

    public String getUserKey() {
        return prefs.getString(USER_KEY, "");
    }

    public String getUserSecret() {
        return prefs.getString(USER_SECRET, "");
    }

    public void setDeviceKey(String key) {
        // commit writes before returning, unlike apply, so the value is persisted once the setter
        // returns.
        editor.putString(DEVICE_KEY, key).commit();
    }

    public void setDeviceSecret(String apiSecret) {
        apiSecret = encodeSecret(apiSecret);
        editor.putString(DEVICE_SECRET, apiSecret).commit();
    }

    public void setUserExpiry(long expiry) {
        editor.putLong(USER_EXPIRY, expiry).commit();
    }

    public void setUserKey(String key) {
        editor.putString(USER_KEY, key).commit();
    }

    public void setUserSecret(String secret) {
        editor.putString(USER_SECRET, secret).commit();
    }
}
