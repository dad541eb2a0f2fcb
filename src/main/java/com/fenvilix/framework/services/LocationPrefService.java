/*
 * Sends the user's location consent to the server as a device setting, working on a
 * JobIntentService worker thread. enqueueWork schedules a run. onHandleWork then reads the tag
 * code and the consent from the hub settings, wraps the consent in a single General/Location
 * setting and issues a PUT. Nothing is sent when no tag code is stored.
 */
package com.fenvilix.framework.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.SettingsDTO;
import com.fenvilix.framework.webservices.core.v5.device.UpdateDeviceSettingsService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationPrefService extends JobIntentService {
    /**
     * enqueueWork always passes this id, because JobIntentService expects the same job id for
     * every enqueue of the same service class.
     */
    public static final int JOB_ID = 4200;
    public static final String LOG_TAG = "UpdateLocPref";

    public static void enqueueWork(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, LocationPrefService.class, JOB_ID, intent);
    }

    /**
     * Returns a one-element list whose on flag is true when the user agreed to location use.
     */
    public final List<SettingsDTO> createLocationSettings(boolean locationAgreed) {
        SettingsDTO settingsDTO = new SettingsDTO();
        settingsDTO.setComponent("General");
        settingsDTO.setFeature("Location");
        settingsDTO.setOn(locationAgreed);
        List<SettingsDTO> settings = new ArrayList<>();
        settings.add(settingsDTO);
        return settings;
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Context applicationContext = getApplicationContext();
        // A null or empty tag code means there is no device to update; the contents of the intent
        // are never read.
        String tagCode = Hub.getSettings(applicationContext).getTagCode();
        if (!TextUtils.isEmpty(tagCode)) {
            List<SettingsDTO> locationSettings = createLocationSettings(Hub.getSettings(applicationContext).getLocationAgreed());
            try {
                // execute blocks on the worker thread. An IOException is logged, and
                // String.valueOf turns a missing message into "null".
                new UpdateDeviceSettingsService(applicationContext).put(tagCode, locationSettings).execute();
            } catch (IOException e) {
                Log.e(LOG_TAG, String.valueOf(e.getMessage()));
            }
        }
    }
}
