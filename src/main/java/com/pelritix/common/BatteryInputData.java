/*
 * Carries the thresholds for startBatteryWearService, which writes each one into preferences.
 * Fields default to 0, and a 0 is saved as-is, overriding the readers' fallbacks.
 */
package com.pelritix.common;

public class BatteryInputData {

    public int batteryDifferenceThreshold = 0;
    public int designedCapacity = 0;
    public int sessionThreshold = 0;
    public int numberOfBattery = 0;             // number of battery in the device
    /**
     * Exposed as DurationDifference and stored under "battery_wear_duration_diff_value", which
     * bounds the time range of journey queries.
     */
    public int durationDiff =0;                // duration for health calculation

    public int getBatteryDifferenceThreshold() {
        return batteryDifferenceThreshold;
    }

    public void setBatteryDifferenceThreshold(int batteryDifferenceThreshold) {
        this.batteryDifferenceThreshold = batteryDifferenceThreshold;
    }

    public int getDesignedCapacity() {
        return designedCapacity;
    }

    public void setDesignedCapacity(int designedCapacity) {
        this.designedCapacity = designedCapacity;
    }

    public int getSessionThreshold() {
        return sessionThreshold;
    }

    public void setSessionThreshold(int sessionThreshold) {
        this.sessionThreshold = sessionThreshold;
    }

    public int getNumberOfBattery() {
        return numberOfBattery;
    }

    public void setNumberOfBattery(int numberOfBattery) {
        this.numberOfBattery = numberOfBattery;
    }

    public int getDurationDifference() {
        return durationDiff;
    }

    public void setDurationDifference(int durationDiff) {
        this.durationDiff = durationDiff;
    }
}
