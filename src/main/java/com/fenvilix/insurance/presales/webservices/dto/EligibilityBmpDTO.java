/*
 * Response of the journey price validation call, mapped by Gson from capitalised keys such as
 * Eligible, Price and Punchout. Price is a primitive double, so an absent Price reads as 0.0,
 * whereas EligibilityDTO holds its Price as a nested object. Eligible is a Boolean and stays null
 * when the key is absent, so callers must handle null before treating it as true or false.
 */
package com.fenvilix.insurance.presales.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EligibilityBmpDTO implements Serializable {

    @SerializedName("CurrencyCode")
    private String currencyCode;
    @SerializedName("CurrencySymbol")
    private String currencySymbol;
    @SerializedName("PriceType")
    private String priceType;
    @SerializedName("Eligible")
    @Expose
    private Boolean eligible;
    @SerializedName("Price")
    @Expose
    private double price;
    @SerializedName("Punchout")
    @Expose
    private String punchout;
    @SerializedName("InsuranceId")
    @Expose
    private String insuranceId;


    public Boolean getEligible() {
        return eligible;
    }

    public void setEligible(Boolean eligible) {
        this.eligible = eligible;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPunchout(String punchout) {
        this.punchout = punchout;
    }

    public String getPunchout() {
        return punchout;
    }

    public void setInsuranceId(String insuranceId) {
        this.insuranceId = insuranceId;
    }

    public String getInsuranceId() {
        return insuranceId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

}
