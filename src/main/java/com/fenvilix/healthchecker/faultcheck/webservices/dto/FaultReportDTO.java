/*
 * Carries one fault report: a description, a fault code and a purchase date, each mapped to a
 * capitalised JSON key.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaultReportDTO implements Serializable {
    @SerializedName( value = "Description" )
    private String description;
    @SerializedName( value = "FaultCode" )
    private String faultCode;
    /**
     * This is a boxed Long, so a report with no PurchaseDate key keeps null rather than 0, and
     * unboxing it without a null check throws.
     */
    @SerializedName( value = "PurchaseDate" )
    private Long purchaseDate;

    public String getDescription() {
        return this.description;
    }

    public String getFaultCode() {
        return this.faultCode;
    }

    public Long getPurchaseDate() {
        return this.purchaseDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public void setPurchaseDate(Long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }
}
