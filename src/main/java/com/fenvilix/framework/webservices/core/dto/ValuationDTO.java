/*
 * Holds a valuation amount and currency with a timestamp and an expiry date, as public Gson-mapped
 * fields that start null. Value is a Float, so a JSON amount of 123456789 is stored as 123456792,
 * and both dates parse with whatever date format the Gson instance is configured for.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ValuationDTO {

    @Expose
    @SerializedName("Value")
    public Float value = null;

    @Expose
    @SerializedName("Currency")
    public String currency = null;

    @Expose
    @SerializedName("Timestamp")
    public Date timestamp = null;

    @Expose
    @SerializedName("Expiry")
    public Date expiry = null;

    public String getCurrency() {
        return currency;
    }

    public Date getExpiry() {
        return expiry;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Float getValue() {
        return value;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(Float value) {
        this.value = value;
    }
}
