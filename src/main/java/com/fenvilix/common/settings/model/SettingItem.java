/*
 * Describes one preference entry through chained setters that each return the same item: its key,
 * key and value types, preference file name, binder and enabled and visible flags. Equality and
 * hashing use only the key, so two items sharing a key collapse to one inside a Setting's set even
 * when every other field differs.
 */
package com.fenvilix.common.settings.model;

import com.fenvilix.common.settings.binders.LocalBinder;
import com.fenvilix.common.settings.interfaces.IBinder;

public class SettingItem {

    public SettingItem(){}

    public IBinder binder;
    public String key;
    /**
     * Both types stay String unless keyType or preferenceType replace them.
     */
    public Class<?> keyType = String.class;
    public Class<?> preferenceType = String.class;
    public String preferenceFileName = "SuperheroPrefsFile";
    public boolean enabled = true;
    public boolean visible = true;

    public SettingItem binder(IBinder binder) {
        this.binder = binder;
        return this;
    }

    public SettingItem enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        // Subclasses of SettingItem pass this check as well.
        if (!SettingItem.class.isAssignableFrom(o.getClass()))
            return false;

        final SettingItem other = (SettingItem) o;
        // Two items with null keys are equal; a null key never equals a non-null one.
        if (key == null ? other.key != null : !key.equals(other.key))
            return false;

        return true;
    }

    public IBinder getBinder() {
        return binder;
    }

    public String getKey() {
        return key;
    }

    public Class<?> getKeyType() {
        return keyType;
    }

    public String getPreferenceFileName() {
        return preferenceFileName;
    }

    public Class<?> getPreferenceType() {
        return preferenceType;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // The hash uses only the key, matching equals; a null key hashes to 53 * 3 = 159.
        hash = 53 * hash + (key != null ? key.hashCode() : 0);
        return hash;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public SettingItem key(String key) {
        this.key = key;
        return this;
    }

    public SettingItem keyType(Class<?> type) {
        keyType = type;
        return this;
    }

    public SettingItem localBinder() {
        // Replaces any binder set earlier with a new LocalBinder.
        this.binder = new LocalBinder();
        return this;
    }

    public SettingItem preferenceFileName(String preferenceFileName) {
        this.preferenceFileName = preferenceFileName;
        return this;
    }

    public SettingItem preferenceType(Class<?> type) {
        preferenceType = type;
        return this;
    }

    public SettingItem visible(boolean visible) {
        this.visible =visible;
        return this;
    }
}
