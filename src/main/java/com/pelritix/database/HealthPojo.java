/*
 * Holds one health row's values, which DatabaseHelper writes and reads column by column. It has no
 * id field, because the helper's insert and update always use row 1, and its date long maps to the
 * "date" column.
 */
package com.pelritix.database;

public class HealthPojo {

    public int batteryHealth;
    public int currentCapacity;
    public int reason;
    public long date;

    public int getBatteryHealth() {
        return batteryHealth;
    }

    public void setBatteryHealth(int batteryHealth) {
        this.batteryHealth = batteryHealth;
    }

    public int getCurrentCapacity() {
        return currentCapacity;
    }

    public void setCurrentCapacity(int currentCapacity) {
        this.currentCapacity = currentCapacity;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public long getDateEpoch() {
        return date;
    }

    public void setDateEpoch(long date) {
        this.date = date;
    }
}
