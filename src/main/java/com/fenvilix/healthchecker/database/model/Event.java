/*
 * Serializable record of one device event (Bluetooth, screen, GPS, call, Wi-Fi or mobile) with
 * start and end times and a duration. The constructor sets state to NONE, so IN or OUT must be
 * assigned afterwards.
 */
package com.fenvilix.healthchecker.database.model;

import java.io.Serializable;
import java.util.Date;

public class Event implements Serializable {
    public enum Type implements Serializable {
        BLUETOOTH,
        SCREEN,
        GPS,
        CALL,
        WIFI,
        MOBILE
    }

    public enum State implements Serializable {
        NONE,
        IN,
        OUT
    }

    public long id;
    public Type type;
    public State state;
    public Date startTime;
    public Date endTime;
    public int duration;

    public Event(Type type) {
        this.type = type;
        this.state = State.NONE;
    }
}
