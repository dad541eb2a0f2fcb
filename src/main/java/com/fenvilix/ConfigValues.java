/*
 * Holds three packed color ints and a contrast-check flag, filled from the string colors and flag
 * that a SettingsAdapter reads from the app's stored settings. fromSharedPreferences parses each
 * color string with Color.parseColor and returns a new, fully populated instance.
 */
package com.fenvilix;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;

public class ConfigValues {
    public int primaryColor;
    public int secondaryColor;
    public int tertiaryColor;
    public boolean checkContrast;

    public ConfigValues() {
    }

    /**
     * Returns a fresh instance instead of filling this one, so the receiver's fields stay
     * unchanged and the caller must use the returned object.
     */
    public ConfigValues fromSharedPreferences(Context context) {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);

        Log.d("Primary Color", settingsAdapter.getPrimaryColor());
        Log.d("secondary Color", settingsAdapter.getSecondaryColor());
        ConfigValues val = new ConfigValues();

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
        // nothing here catches it. All three parses happen before any setter runs, so one bad
        // stored value makes the method throw without returning a partly filled object.
        int primaryColor = Color.parseColor(settingsAdapter.getPrimaryColor());
        int secondaryColor = Color.parseColor(settingsAdapter.getSecondaryColor());
        int tertiaryColor = Color.parseColor(settingsAdapter.getTertiaryColor());
        boolean checkContrast = settingsAdapter.isCheckContrast();

        val.setPrimaryColor(primaryColor);
        val.setSecondaryColor(secondaryColor);
        val.setTertiaryColor(tertiaryColor);
        val.setIsCheckContrast(checkContrast);

        return val;
    }

    public boolean getIsCheckContrast() { return this.checkContrast; }
    public int getPrimaryColor() { return primaryColor; }
    public int getSecondaryColor() { return secondaryColor; }
    public int getTertiaryColor() { return tertiaryColor; }
    public void setIsCheckContrast(boolean checkContrast) { this.checkContrast = checkContrast; }
    public void setPrimaryColor(int primaryColor) { this.primaryColor = primaryColor; }
    public void setSecondaryColor(int secondaryColor) { this.secondaryColor = secondaryColor; }
    public void setTertiaryColor(int tertiaryColor) { this.tertiaryColor = tertiaryColor; }
}
