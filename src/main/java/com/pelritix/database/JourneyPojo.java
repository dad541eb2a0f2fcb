/*
 * Holds one journey row's values, which DatabaseHelper copies field by field into columns in
 * insertJourney and updateJouneyRecord and back out in its readers. It has no id field, so a row's
 * id is known only from insertJourney's return value. getValidJourneyRecord subtracts
 * startBatteryLevel from endBatteryLevel, and both journey filters divide the gap between the two
 * epoch fields by 3,600,000 to get whole hours. batteryStatus equal to 1 is the value
 * getValidJourneyRecord selects on.
 */
package com.pelritix.database;

public class JourneyPojo {

    public int journeyCount;

    public int startBatteryLevel;

    public int endBatteryLevel;

    public double sessionCapacity;

    public int batteryStatus;

    public long jouneyStartDateEpoch;

    public long jouneyEndDateEpoch;

    public int getJourneyCount() {
        return journeyCount;
    }

    public void setJourneyCount(int journeyCount) {
        this.journeyCount = journeyCount;
    }

    public int getStartBatteryLevel() {
        return startBatteryLevel;
    }

    public void setStartBatteryLevel(int startBatteryLevel) {
        this.startBatteryLevel = startBatteryLevel;
    }

    public int getEndBatteryLevel() {
        return endBatteryLevel;
    }

    public void setEndBatteryLevel(int endBatteryLevel) {
        this.endBatteryLevel = endBatteryLevel;
    }

    public double getSessionCapacity() {
        return sessionCapacity;
    }

    public void setSessionCapacity(double sessionCapacity) {
        this.sessionCapacity = sessionCapacity;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public long getJouneyStartDateEpoch() {
        return jouneyStartDateEpoch;
    }

    public void setJouneyStartDateEpoch(long jouneyStartDateEpoch) {
        this.jouneyStartDateEpoch = jouneyStartDateEpoch;
    }

    public long getJouneyEndDateEpoch() {
        return jouneyEndDateEpoch;
    }

    public void setJouneyEndDateEpoch(long jouneyEndDateEpoch) {
        this.jouneyEndDateEpoch = jouneyEndDateEpoch;
    }
}
