package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One event posted against a fault report, for example the Google-account sign-out checks
 * (FaultCheckReportEventWS.ACCOUNT_SIGNED_OUT_BEFORE).
 */
public class FaultCheckReportEventDTO implements Serializable {

    @Expose
    @SerializedName( value = "EventType" )
    String eventType;
    @Expose
    @SerializedName( value = "Event" )
    String event;

    public FaultCheckReportEventDTO(String eventType, String event) {
        this.eventType = eventType;
        this.event = event;
    }
}
