package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One named state of a device and when it was set, as the v5 device state services get, put and
 * delete it.
 */
public class StateDTO {
    @SerializedName("State")
    String state;

    @SerializedName(value = "TimeStamp", alternate = {"Timestamp"})
    Date timeStamp;

    public String getState() {
        return state;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }
}
