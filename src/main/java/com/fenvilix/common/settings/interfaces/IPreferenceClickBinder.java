package com.fenvilix.common.settings.interfaces;

import android.preference.Preference;

/**
 * Binds a preference that runs an action when clicked.
 */
public interface IPreferenceClickBinder extends IBinder {
    void init(Preference preference);

    boolean onPreferenceClick(Preference preference);
}
