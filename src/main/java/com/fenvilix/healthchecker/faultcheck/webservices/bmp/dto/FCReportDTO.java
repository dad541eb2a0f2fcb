/*
 * Gson-mapped fault report holding a description, a fault code, three dates and a list of tests.
 * All dates are plain strings, so no parsing or format check happens here; the JSON carries
 * whatever string the setter received.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.bmp.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FCReportDTO implements Serializable {
    @Expose
    @SerializedName(value = "description")
    private String description;
    /**
     * The fault code is a string here, not a FCFaultCodeDTO object.
     */
    @Expose
    @SerializedName(value = "fault_code")
    private String faultCode;
    @Expose
    @SerializedName(value = "purchase_date")
    private String purchaseDate;
    /**
     * An expiry kept as text, unlike the numeric expiry in milliseconds that ReturnManager stores.
     */
    @Expose
    @SerializedName(value = "reference_code_expiration")
    private String referenceCodeExpiration;
    @Expose
    @SerializedName(value = "report_date")
    private String reportDate;
    /**
     * Tests are plain strings, unlike the TestConfigDTO objects in FCConfigurationDTO.
     */
    @Expose
    @SerializedName(value = "tests")
    private List<String> tests;

    public String getDescription() {
        return description;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getReferenceCodeExpiration() {
        return referenceCodeExpiration;
    }

    public String getReportDate() {
        return reportDate;
    }

    public List<String> getTests() {
        return tests;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setReferenceCodeExpiration(String referenceCodeExpiration) {
        this.referenceCodeExpiration = referenceCodeExpiration;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public void setTests(List<String> tests) {
        this.tests = tests;
    }
}
