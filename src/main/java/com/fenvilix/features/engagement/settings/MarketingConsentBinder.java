package com.fenvilix.features.engagement.settings;

import android.preference.Preference;

import com.fenvilix.common.settings.binders.LocalBinder;
import com.fenvilix.common.settings.model.SettingItem;

@Deprecated
public class MarketingConsentBinder extends LocalBinder {
    /**
     * Accepts every change and does nothing else.
     */
    @Override
    public boolean onPreferenceChange(SettingItem item, Preference preference, Object o) {
        return true;
    }
}
