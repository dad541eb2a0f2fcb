package com.fenvilix.insurance.presales.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Insurance offer price: amount, currency, period ("monthly" or yearly) and the date the offer
 * expires. Answer of the pre-sales price calls and the "Price" of EligibilityDTO.
 */
public class InsurancePriceDTO implements Serializable {

    @Expose
    @SerializedName(value = "Price", alternate = {"price"})
    private double price;

    @Expose
    @SerializedName(value = "CurrencyCode", alternate = {"currency_code", "currencyCode"})
    private String currencyCode;

    @Expose
    @SerializedName(value = "PriceType", alternate = {"price_type", "priceType"})
    private String priceType;

    @Expose
    @SerializedName(value = "Expiry", alternate = {"expiry"})
    private Date expiry;

    public double getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPriceType() {
        return priceType;
    }

    public Date getExpiry() {
        return expiry;
    }
}
