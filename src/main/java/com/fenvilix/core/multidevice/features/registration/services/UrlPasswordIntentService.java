/*
 * Fetches the device's URL password once and caches it in private shared preferences.
 * IntentService runs onHandleIntent on a worker thread, which is why the blocking network call is
 * allowed here.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.device.ReadDeviceService;

import java.io.IOException;

public class UrlPasswordIntentService extends IntentService {

    public UrlPasswordIntentService() {
        super("UrlPasswordIntentService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        String JOB_TAG = "ReadDevice";

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        String urlPassword = sharedPreferences.getString("urlPassword", "");

        // Skips the network when a password is already cached, so after one successful fetch later
        // intents do nothing.
        if (TextUtils.isEmpty(urlPassword)) {
            try {
                DeviceDTO device = new ReadDeviceService(getApplicationContext()).get(Hub.getSettings(getApplicationContext()).getTagCode()).execute().body();
                String devicePwd = device != null ? device.getUrlPassword() : null;
                // A null device or an empty password leaves preferences unchanged, so the next
                // intent tries again.
                if (!TextUtils.isEmpty(devicePwd)) {
                    sharedPreferencesEditor.putString("urlPassword", devicePwd).apply();
                }
            } catch (IOException exception) {
                // String.valueOf turns a null exception message into the text "null" before it is
                // logged.
                Log.e(JOB_TAG, String.valueOf(exception.getMessage()));
            }
        }
    }
}
