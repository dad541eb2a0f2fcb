package com.fenvilix.common.settings.interfaces;

import android.content.Context;
import android.preference.Preference;

import com.fenvilix.common.settings.model.SettingItem;

/**
 * Binds a preference whose value is stored when it changes.
 */
public interface IPreferenceChangeBinder extends IBinder {
    /**
     * @return the value the preference shows, or null to use the stored one.
     */
    Object converter(Context context);

    /**
     * @return true to accept the new value.
     */
    boolean onPreferenceChange(SettingItem item, Preference preference, Object val);
}
