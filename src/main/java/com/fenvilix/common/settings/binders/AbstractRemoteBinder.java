/*
 * Handles a preference change by sending it to the remote configuration service first and saving
 * it locally only if that succeeds. Subclasses turn the new value into the SettingsDTO that
 * SetConfigTask sends. The local write reuses LocalBinder's SharedPreferences save, and progress,
 * success and failure are announced through broadcastStatus.
 */
package com.fenvilix.common.settings.binders;

import android.os.AsyncTask;
import android.preference.Preference;

import com.fenvilix.R;
import com.fenvilix.common.InhanceHttpV2.dto.DeviceConfig;
import com.fenvilix.common.InhanceHttpV2.tasks.SetConfigTask;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.framework.webservices.core.dto.SettingsDTO;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRemoteBinder extends LocalBinder {

    @Override
    public boolean onPreferenceChange(SettingItem item, Preference preference, Object val) {
        boolean status = false;
        AsyncTask<Object, Void, Boolean> asyncTask = new SetConfigTask(preference.getContext());
        List<SettingsDTO> list = new ArrayList<SettingsDTO>();
        list.add(getSettingDTO(val));
        try {
            broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__preferences_saving_setting));
            // get() blocks the calling thread until the task finishes. A null result throws on
            // unboxing and, like any other exception here, ends in the failure broadcast.
            Boolean result = asyncTask.execute(null, list).get();
            if (result) {
                // If the local save fails, the method returns false without the remote-failure
                // message. LocalBinder's own save announces failures that come from the converter.
                status = savePrefs(item, preference, val);
                if (status) broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__preferences_success_save_crouton));
                return status;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__remote_preferences_failed_save_crouton));

        return status;
    }

    public abstract SettingsDTO getSettingDTO(Object val);

    public abstract DeviceConfig getDeviceConfig(Object val);

    /**
     * This is the overridable hook for the local write after a remote success. By default it runs
     * LocalBinder's onPreferenceChange.
     */
    public boolean savePrefs(SettingItem item, Preference preference, Object val) {
        return super.onPreferenceChange(item, preference, val);
    }

}
