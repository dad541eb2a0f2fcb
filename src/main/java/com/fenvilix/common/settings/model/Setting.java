/*
 * Groups setting items under one integer preference file id, and orders, compares and hashes a
 * Setting by that id alone. Items are kept in a HashSet, so adding an item whose key equals one
 * already present leaves the set unchanged, because SettingItem equality looks only at the key.
 */
package com.fenvilix.common.settings.model;

import java.util.HashSet;
import java.util.Set;

public class Setting implements Comparable {

    public Integer preferenceFile;
    public Set<SettingItem> settingItems = new HashSet<>();

    public Setting(int preferenceFile) {
        this.preferenceFile = preferenceFile;
    }

    public Setting addItem(SettingItem settingItem) {
        settingItems.add(settingItem);
        return this;
    }

    public Setting addItems(Set<SettingItem> settingItems) {
        this.settingItems.addAll(settingItems);
        return this;
    }

    public int getPreferenceFile() {
        return preferenceFile;
    }

    public Set<SettingItem> getSettingItems() {
        return settingItems;
    }

    @Override
    public int compareTo(Object settingClass) {
        // The cast throws ClassCastException when the other object is not a Setting, and a null
        // preferenceFile on either side throws NullPointerException.
        Setting setting = (Setting)settingClass;
        return this.preferenceFile.compareTo(setting.preferenceFile);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        // isAssignableFrom lets subclasses of Setting pass, so a subclass instance with the same
        // id counts as equal.
        if (!Setting.class.isAssignableFrom(o.getClass()))
            return false;

        final Setting other = (Setting) o;
        if (this.preferenceFile == null ? other.preferenceFile != null : !this.preferenceFile.equals(other.preferenceFile))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Only preferenceFile feeds the hash, matching equals; for example, id 2 gives 53 * 3 + 2
        // = 161.
        hash = 53 * hash + (this.preferenceFile != null ? this.preferenceFile.hashCode() : 0);
        return hash;
    }
}
