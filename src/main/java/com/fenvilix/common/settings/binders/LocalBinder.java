/*
 * Saves a changed preference into the SharedPreferences file named by its SettingItem, converting
 * the value through PreferenceConverter, and reports status text through local broadcasts.
 * AbstractRemoteBinder extends it and reuses both the save and broadcastStatus.
 */
package com.fenvilix.common.settings.binders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvilix.R;
import com.fenvilix.common.settings.converter.PreferenceConverter;
import com.fenvilix.common.settings.interfaces.IPreferenceChangeBinder;
import com.fenvilix.common.settings.model.SettingItem;

public class LocalBinder implements IPreferenceChangeBinder {

    @Override
    public Object converter(Context context) {
        return null;
    }

    /**
     * The text goes out under the "text" extra on the crouton-preference-broadcast action. Only
     * receivers registered with LocalBroadcastManager in this process get it.
     */
    public void broadcastStatus(Preference preference, String status) {
        Intent intent = new Intent("crouton-preference-broadcast");
        intent.putExtra("text", status);
        LocalBroadcastManager.getInstance(preference.getContext()).sendBroadcast(intent);
    }

    @Override
    public boolean onPreferenceChange(SettingItem item, Preference preference, Object val) {
        SharedPreferences sharedPref = preference.getContext().getSharedPreferences(item.getPreferenceFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        PreferenceConverter converter = new PreferenceConverter();

        try {
            // Passing false makes the converter take the target type from the item's key type. An
            // unsupported value type or an unparsable string throws and leads to the failure
            // broadcast below.
            converter.savePref(editor, item, val,false);
        } catch (Exception e) {
            e.printStackTrace();
            broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__remote_preferences_failed_save_crouton));
            return false;
        }
        return true;
    }
}
