/*
 * Holds one discharge sample that getAllDischargeRecords reads back, carrying only the current and
 * the time, not the level or status.
 */
package com.pelritix.database;

public class DischargePojo {

    public int epochTime;
    public double current;

    public int getEpochTime() {
        return epochTime;
    }

    public void setEpochTime(int epochTime) {
        this.epochTime = epochTime;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }
}
