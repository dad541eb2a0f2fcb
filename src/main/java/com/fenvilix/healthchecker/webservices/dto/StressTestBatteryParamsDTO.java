/*
 * Gathers device identity (make, model, OS version, IMEI, client) and battery figures for a
 * battery stress test, serialized by Gson under the given keys. Identity fields are set only
 * through the constructor. Battery count and capacity are set afterwards as ints but stored as
 * strings.
 */
package com.fenvilix.healthchecker.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StressTestBatteryParamsDTO {

    @SerializedName("no_of_batteries")
    @Expose
    String noOfBatteries;

    @SerializedName("batteryCapacity")
    @Expose
    String batteryCapacity;

    @SerializedName("os_version")
    @Expose
    String osVersion;

    @SerializedName("model")
    @Expose
    String model;

    @SerializedName("make")
    @Expose
    String make;

    @SerializedName("imei")
    @Expose
    String imei;

    @SerializedName("client")
    @Expose
    String client;

    public String getBatteryCapacity() {
        return batteryCapacity;
    }

    public String getNoOfBatteries() {
        return noOfBatteries;
    }

    /**
     * Stores the decimal text of the int, so 4000 becomes "4000"; until this is called the field
     * stays null.
     */
    public void setBatteryCapacity(int batteryCapacity) {
        this.batteryCapacity = String.valueOf(batteryCapacity);
    }

    public void setNoOfBatteries(int noOfBatteries) {
        this.noOfBatteries = String.valueOf(noOfBatteries);
    }

    public StressTestBatteryParamsDTO(String make, String model, String os_version, String client, String imei){
        this.make=make;
        this.model=model;
        this.osVersion=os_version;
        this.client=client;
        this.imei=imei;
    }
}
