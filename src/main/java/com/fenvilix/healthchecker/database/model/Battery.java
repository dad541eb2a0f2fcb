/*
 * Serializable record of one battery interval or reading, with its charging or discharging type,
 * the triggering event, its times, and the level and voltage at start and end. The constructor
 * sets only type and event, so every other field stays 0 or null until it is assigned.
 */
package com.fenvilix.healthchecker.database.model;

import java.io.Serializable;
import java.util.Date;

public class Battery implements Serializable {
    public enum Type implements Serializable {
        CHARGING,
        DISCHARGING
    }

    public enum Event implements Serializable {
        READING,
        PLUGGED_IN,
        PLUGGED_OUT
    }

    public long id;
    public Type type;
    public Event event;
    public Date startTime;
    public Date endTime;
    public Double dischargeRate;
    public int levelStart;
    public int levelEnd;
    public int levelDelta;
    public int voltageStart;
    public int voltageEnd;
    public int duration;
    public int groupId;

    public Battery(Type type, Event event) {
        this.type = type;
        this.event = event;
    }
}
