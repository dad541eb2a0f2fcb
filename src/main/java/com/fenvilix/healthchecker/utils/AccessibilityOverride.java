package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility checks for screens that change their behaviour under a screen reader.
 */
public class AccessibilityOverride {

    /**
     * True when touch exploration is on, which is what TalkBack turns on.
     */
    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
