package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer to a sent fault report: the id the server gave the report. 0 when the key is missing.
 */
public class FaultReportID implements Serializable {

    @Expose
    @SerializedName( value = "Id", alternate = "id" )
    long id;

    public long getId() {
        return this.id;
    }
}
