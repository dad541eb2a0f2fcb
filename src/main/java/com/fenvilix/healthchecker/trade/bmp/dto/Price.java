/*
 * Carries a quoted price read from JSON with capitalised keys: a currency code, an expiry date and
 * two amounts. The amounts are kept as strings, so any numeric use needs parsing by the caller.
 */
package com.fenvilix.healthchecker.trade.bmp.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Price implements Serializable {

    @SerializedName("CurrencyCode")
    String currencyCode;

    @SerializedName("ExpiryDate")
    Date expiryDate;

    @SerializedName("QuotedValue")
    String quotedValue;

    @SerializedName("UpToValue")
    String upToValue;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public String getQuotedValue() {
        return quotedValue;
    }

    public String getUpToValue() {
        return upToValue;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setQuotedValue(String quotedValue) {
        this.quotedValue = quotedValue;
    }

    public void setUpToValue(String upToValue) {
        this.upToValue = upToValue;
    }
}
