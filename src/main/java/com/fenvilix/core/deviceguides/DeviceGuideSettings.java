package com.fenvilix.core.deviceguides;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;

/**
 * The device guides settings the server's configuration sets (DeviceGuideConfigEvent): whether
 * the guides are on, and the guides URL template.
 */
public class DeviceGuideSettings extends SettingsAdapter {

    public DeviceGuideSettings(Context context) {
        super(context);
    }

    public boolean isDeviceGuidesEnabled() {
        return settings.getBoolean("DEVICE_GUIDES_ENABLED", false);
    }

    public void setDeviceGuidesEnabled(boolean enabled) {
        editor.putBoolean("DEVICE_GUIDES_ENABLED", enabled).commit();
    }

    public String getGuidesUrl() {
        return settings.getString("DEVICE_GUIDES_URL", null);
    }

    public void setGuidesUrl(String url) {
        editor.putString("DEVICE_GUIDES_URL", url).commit();
    }
}
