/*
 * Holds the return result of a fault check: whether a fault was found, a reference code and its
 * expiry.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReturnInfoDTO implements Serializable {
    /**
     * The expiry is held twice: as this long under "ReferenceCodeExpiry", and as text in
     * fCReferenceCodeExpiry under "reference_code_expiration". The two are set independently, and
     * a payload may fill either one.
     */
    @SerializedName( value = "ReferenceCodeExpiry" )
    private long referenceCodeExpiry;
    /**
     * Accepts "FaultFound" or "fault_found"; a missing key leaves it false.
     */
    @SerializedName( value = "FaultFound", alternate = "fault_found" )
    private boolean faultFound;
    @SerializedName( value = "ReferenceCode", alternate = "reference_code" )
    private String referenceCode;
    @SerializedName( value = "reference_code_expiration" )
    private String fCReferenceCodeExpiry;

    public String getFCReferenceCodeExpiry() {
        return this.fCReferenceCodeExpiry;
    }

    public boolean getFaultFound() {
        return this.faultFound;
    }

    public String getReferenceCode() {
        return this.referenceCode;
    }

    public long getReferenceCodeExpiry() {
        return this.referenceCodeExpiry;
    }

    public void setFCReferenceCodeExpiry(String fCReferenceCodeExpiry) {
        this.fCReferenceCodeExpiry = fCReferenceCodeExpiry;
    }

    public void setFaultFound(boolean faultFound) {
        this.faultFound = faultFound;
    }

    public void setReferenceCode(String referenceCode) {
        this.referenceCode = referenceCode;
    }

    public void setReferenceCodeExpiry(long referenceCodeExpiry) {
        this.referenceCodeExpiry = referenceCodeExpiry;
    }
}
