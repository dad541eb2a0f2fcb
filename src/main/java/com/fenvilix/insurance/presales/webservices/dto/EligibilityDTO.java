/*
 * Response of the tag-code validation call, mapped by Gson from capitalised keys. Here Price is a
 * nested InsurancePriceDTO, not a plain number. Eligible is a Boolean, so it is null when the key
 * is absent.
 */
package com.fenvilix.insurance.presales.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EligibilityDTO implements Serializable {
    @Expose
    @SerializedName("Eligible")
    private Boolean eligible;

    @Expose
    @SerializedName("Price")
    private InsurancePriceDTO price;

    @Expose
    @SerializedName("Punchout")
    private String punchout;

    @Expose
    @SerializedName("InsuranceId")
    private String insuranceId;

    @SerializedName("CurrencyCode")
    private String currencyCode;

    @SerializedName("CurrencySymbol")
    private String currencySymbol;

    @SerializedName("PriceType")
    private String priceType;

    public Boolean getEligible() {
        return eligible;
    }

    public void setEligible(Boolean eligible) {
        this.eligible = eligible;
    }

    public InsurancePriceDTO getPrice() {
        return price;
    }

    public void setPrice(InsurancePriceDTO price) {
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
}
