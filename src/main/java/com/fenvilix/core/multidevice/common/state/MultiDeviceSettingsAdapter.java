package com.fenvilix.core.multidevice.common.state;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;

/**
 * Settings adapter for this SuperHero app
 */
public class MultiDeviceSettingsAdapter extends SettingsAdapter {

    /**
     * Initialise the object
     *
     * @param applicationContext Application context
     */
    public MultiDeviceSettingsAdapter(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * If true then the splash screen will be shown.
     *
     * @return True if visible
     */
    public boolean getShowSplash() {
        // The default is true, so the splash shows until false has been stored.
        return settings.getBoolean("SHOW_SPLASH", true);
    }

    /**
     * Sets whether the splash screen will be shown.
     *
     * @param enabled True to show the splash screen
     */
    public void setShowSplash(Boolean enabled) {
        // commit() writes synchronously, so the value is stored when this returns. A null Boolean
        // throws on unboxing.
        editor.putBoolean("SHOW_SPLASH", enabled).commit();
    }

}
