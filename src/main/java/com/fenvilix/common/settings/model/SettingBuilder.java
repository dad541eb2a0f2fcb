/*
 * Collects Setting objects in insertion order, duplicates included; build hands back the same live
 * list, so later add calls still change it.
 */
package com.fenvilix.common.settings.model;

import java.util.ArrayList;

public class SettingBuilder {

    public ArrayList<Setting> settings;

    public SettingBuilder() {
        settings = new ArrayList<>();
    }

    public SettingBuilder add(Setting setting) {
        settings.add(setting);
        return this;
    }

    public ArrayList<Setting> build() {
        return settings;
    }
}
