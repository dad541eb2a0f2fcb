package com.fenvilix.common.settings.utils;

import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers over a preference fragment's tree.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    /**
     * Maps every preference under the fragment's screen (groups included, the screen itself not)
     * to the group that holds it.
     */
    public static Map<Preference, PreferenceGroup> buildPreferenceParentTree(PreferenceFragment fragment) {
        Map<Preference, PreferenceGroup> parents = new HashMap<>();
        if (fragment.getPreferenceScreen() != null) {
            addChildren(fragment.getPreferenceScreen(), parents);
        }
        return parents;
    }

    private static void addChildren(PreferenceGroup group, Map<Preference, PreferenceGroup> parents) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference child = group.getPreference(i);
            parents.put(child, group);
            if (child instanceof PreferenceGroup) {
                addChildren((PreferenceGroup) child, parents);
            }
        }
    }
}
