/*
 * Gson model for trade information: trade id, eligibility flag, whole-number price, currency,
 * expiry and a forward URL, read from capitalised JSON keys.
 */
package jaltaria.trademodels;

import com.google.gson.annotations.SerializedName;

public class TradeInfoResponse {

    @SerializedName("TradeId")
    public String tradeId;

    /**
     * Primitive boolean, so a missing Eligible key reads as false and cannot be told apart from an
     * explicit false.
     */
    @SerializedName("Eligible")
    public boolean eligible;

    /**
     * As with eligible, a missing Price reads as 0.
     */
    @SerializedName("Price")
    public int price;

    @SerializedName("Currency")
    public String currency;

    @SerializedName("Expiry")
    public String expiry;

    /**
     * Kept as the raw string from the JSON; nothing here parses or checks it.
     */
    @SerializedName("ForwardUrl")
    public String forwardUrl;

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public boolean isEligible() {
        return eligible;
    }

    public void setEligible(boolean eligible) {
        this.eligible = eligible;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    public void setForwardUrl(String forwardUrl) {
        this.forwardUrl = forwardUrl;
    }

}
