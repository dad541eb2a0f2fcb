/*
 * Pairs a name with a drawable icon; equality and hash depend only on the name, so two items with
 * different icons but one name match.
 */
package com.fenvilix.common.settings.model;

import android.graphics.drawable.Drawable;

public class TopLevelPreferenceItem {
    public String name;
    public Drawable icon;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Unlike the other models, getClass equality rejects subclasses.
        if (obj == null || getClass() != obj.getClass()) return false;
        TopLevelPreferenceItem that = (TopLevelPreferenceItem) obj;
        if (name != null) {
            if (that.name == null) return false;
            return name.equals(that.name);
        } else {
            return that.name == null;
        }
    }

    @Override
    public int hashCode() {
        // A null name hashes to 21.
        return (name == null ? 0 : name.hashCode()) + 21;
    }
}
