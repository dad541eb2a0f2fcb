package com.fenvilix.common.state.enums;

/**
 * A feature's state from the server configuration: ENABLED runs, AVAILABLE shows an upsell,
 * DISABLED hides it. Stored as its int value.
 */
public enum ConfigFeatureState {
    DISABLED(0),
    AVAILABLE(1),
    ENABLED(2);

    /**
     * Cached once, because values() returns a fresh array copy on every call.
     */
    static ConfigFeatureState[] enums = values();

    private final int value;

    ConfigFeatureState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives DISABLED.
     */
    public static ConfigFeatureState fromInt(int value) {
        for (ConfigFeatureState state : enums) {
            if (state.value == value)
                return state;
        }
        return DISABLED;
    }
}
