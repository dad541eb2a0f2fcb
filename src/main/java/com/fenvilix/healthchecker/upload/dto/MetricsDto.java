package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One analytics event as AnalyticsWS posts it to /api/metrics/v4/{tagcode}.
 */
public class MetricsDto implements Serializable {

    @SerializedName("Type")
    private String type;

    @SerializedName("TimeStamp")
    private Date timeStamp;

    public void setType(String type) {
        this.type = type;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
