/*
 * Lists the known test attribute keys; each constant holds the exact string returned by
 * getTestAttributeName.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

public enum TestAttributeType {
    /**
     * Editing a string changes the key its constant stands for, while renaming the constant does
     * not. There is no reverse lookup here, so finding a constant from a key means scanning
     * values().
     */
    THRESHOLD_DRAIN_TIME_SECONDS( "threshold-drain-time-seconds" ),
    THRESHOLD_MIN_START_LEVEL_PERCENT( "threshold-drain-min-start-level-percent" ),
    THRESHOLD_MAX_START_LEVEL_PERCENT( "threshold-drain-max-start-level-percent" ),
    THRESHOLD_DRAIN_DROP_PERCENT( "threshold-drain-drop-percent" ),
    THRESHOLD_MAX_TEMPERATURE_CELCIUS( "threshold-battery-max-temperature-celcius" ),
    FRAUD_ENABLED( "fraud-qr-codes" ),
    ABANDON_FRAUD_ENABLED( "fraud-qr-codes-allow-abandon" );

    private final String testAttributeName;

    TestAttributeType(String testAttributeName) {
        this.testAttributeName = testAttributeName;
    }

    public String getTestAttributeName() {
        return this.testAttributeName;
    }
}
