package com.fenvilix.features.engagement.settings;

import android.preference.Preference;

import com.fenvilix.common.settings.binders.LocalBinder;
import com.fenvilix.common.settings.model.SettingItem;

@Deprecated
public class MarketingConsentBinder extends LocalBinder {
    /**
     * Accepts the change and stores it in the item's preference file, where the app's settings
     * read the consent (LocalBinder).
     */
    @Override
    public boolean onPreferenceChange(SettingItem item, Preference preference, Object o) {
        return super.onPreferenceChange(item, preference, o);
    }
}
