package com.fenvilix.healthchecker.session.dto;

/**
 * Names of the values a test result can carry (TestResultValue).
 */
public enum TestResultValueType {
    BATTERY_DRAIN_START_LEVEL_PERCENT("battery-drain-start-level-percent"),
    BATTERY_DRAIN_END_LEVEL_PERCENT("battery-drain-end-level-percent"),
    BATTERY_DRAIN_TIME_ELAPSED_SECONDS("battery-drain-time-elapsed-seconds");

    private final String testValueName;

    TestResultValueType(String testValueName) {
        this.testValueName = testValueName;
    }

    public String getTestValueName() {
        return testValueName;
    }
}
