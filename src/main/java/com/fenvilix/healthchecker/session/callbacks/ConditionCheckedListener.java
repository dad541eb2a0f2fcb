/*
 * Callback for a checked condition, giving the list position and a string-integer pair.
 */
package com.fenvilix.healthchecker.session.callbacks;

import androidx.core.util.Pair;

public interface ConditionCheckedListener {
    void conditionChecked(int position, Pair<String, Integer> data);
}
