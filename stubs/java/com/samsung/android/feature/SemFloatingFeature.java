/*
 * Stand-in for com.samsung.android.feature.SemFloatingFeature, a hidden API of Samsung's own
 * Android builds that no artifact carries. A pen is a device and is not rebuilt: outside Samsung's
 * framework no floating feature is declared, so every lookup gives the caller's default (false for
 * booleans). Only the members the in-tree SpenRemote calls are here.
 */
package com.samsung.android.feature;

/** Read access to the device's floating feature flags. */
public final class SemFloatingFeature {
    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    private SemFloatingFeature() {
    }

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    /** The flag's value; no flag is declared here, so false. */
    public boolean getBoolean(String tag) {
        return false;
    }

    /** The flag's text; no flag is declared here, so the given default. */
    public String getString(String tag, String defaultValue) {
        return defaultValue;
    }
}
