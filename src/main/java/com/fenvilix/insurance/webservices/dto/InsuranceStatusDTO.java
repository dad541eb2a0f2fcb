/*
 * Holds one insurance policy status record that Gson fills from JSON keys such as PolicyNumber and
 * Status, and it is Serializable for Java serialization.
 */
package com.fenvilix.insurance.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("unused")
public class InsuranceStatusDTO implements Serializable
{
    @SerializedName("PolicyNumber")
    public String policyNumber;
    @SerializedName("Status")
    public String status;
    /**
     * Gson must parse EndDate into a Date, while StartDate is kept as the raw string.
     */
    @SerializedName("EndDate")
    public Date endDate;
    @SerializedName("StartDate")
    public String startDate;
    @SerializedName("DeviceSession")
    public String deviceSession;

}
