/*
 * Carries one location reading (coordinates, accuracy, type fields, timestamp, battery level and
 * time zone) as a Gson-mapped payload, and through IData names the service class it belongs with.
 * Every field starts null, and Gson omits null fields on output unless the builder enables
 * serializeNulls, so unset readings drop out of the JSON.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.framework.webservices.core.v5.SendLocationService;

import java.io.Serializable;
import java.util.Date;

public class LocationDTO implements Serializable, IData {

    @Expose
    @SerializedName("Latitude")
    Double latitude = null;
    @SerializedName("Longitude")
    @Expose
    Double longitude = null;
    @Expose
    @SerializedName("Accuracy")
    Float accuracy = null;
    @Expose
    @SerializedName("Type")
    String type = null;
    @Expose
    @SerializedName("CmdType")
    String cmdType = null;
    /**
     * How Timestamp is written and parsed depends on the date format registered on the Gson
     * instance, not on this class.
     */
    @Expose
    @SerializedName("Timestamp")
    Date timestamp = null;
    @Expose
    @SerializedName("BatteryLevel")
    Integer batteryLevel = null;
    @SerializedName("TimeZoneId")
    @Expose
    String timeZoneId = null;

    public Float getAccuracy() {
        return accuracy;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public String getCmdType() {
        return cmdType;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the fully qualified name of SendLocationService, so code reading an IData can tie
     * this object to that class by name rather than by reference.
     */
    @Override
    public String getWebService() {
        return SendLocationService.class.getName();
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }
}
