/*
 * Maps one trade-in result from JSON, mostly under capitalised keys, covering flow details,
 * punch-out targets, pricing and optional questions. Most fields are private, with getters and
 * setters. The fields channels, forwardUrl, eligible, questions, price, promotionText and quoteId
 * are public. Of these, eligible and quoteId have no accessors here, so callers read them
 * directly.
 */
package com.fenvilix.healthchecker.trade.bmp.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.core.dto.provider.ChannelDto;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TradeInfo implements Serializable {

    public List<ChannelDto> channels;

    @SerializedName("Currency")
    private String currency;

    @SerializedName("CurrencyCode")
    private String currencyCode;

    @SerializedName("Expiry")
    private Date expiryDate;

    /**
     * The initializer runs through the implicit no-arg constructor, so if the JSON has no
     * FlowPosition key the value stays 1 rather than 0.
     */
    @SerializedName("FlowPosition")
    private int flowPosition = 1; // set default value

    @SerializedName("FlowType")
    private String flowType;

    /**
     * Reading accepts either ForwardUrl or forwardUrl. Writing always uses the primary name,
     * ForwardUrl.
     */
    @SerializedName(alternate="forwardUrl", value = "ForwardUrl")
    public String forwardUrl;

    @SerializedName("ImeiNeeded")
    private boolean imeiNeeded;

    @SerializedName("PunchOutTo")
    private String punchOut;

    @SerializedName("PunchOutType")
    private String punchOutType;

    @SerializedName("StoreLocator")
    private String storeLocator;

    @SerializedName("Value")
    private String value;

    /**
     * Held as a String rather than a boolean, so checks on it compare text.
     */
    @SerializedName("Eligible")
    public String eligible;

    @SerializedName("Questions")
    public List<Question> questions;

    @SerializedName("Price")
    public Price price;

    @SerializedName("PromotionText")
    public String promotionText;

    @SerializedName("QuoteId")
    public String quoteId;

    /**
     * Returns true only when the list exists and has at least one entry. A missing Questions array
     * and an empty one both give false.
     */
    public boolean containsQuestions() {
        return questions != null && !questions.isEmpty();
    }

    public List<ChannelDto> getChannelDto() {
        return channels;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public int getFlowPosition() {
        return flowPosition;
    }

    public String getFlowType() {
        return flowType;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    /**
     * Named getImeiNeeded rather than isImeiNeeded. A missing ImeiNeeded key reads as false.
     */
    public boolean getImeiNeeded() {
        return imeiNeeded;
    }

    public Price getPrice() {
        return price;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public String getPunchOut() {
        return punchOut;
    }

    public String getPunchOutType() {
        return punchOutType;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public String getStoreLocator() {
        return storeLocator;
    }

    public String getValue() {
        return value;
    }

    public void setChannelDto(List<ChannelDto> channels) {
        this.channels = channels;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setFlowPosition(int flowPosition) {
        this.flowPosition = flowPosition;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public void setForwardUrl(String forwardUrl) { this.forwardUrl = forwardUrl; }

    public void setImeiNeeded(boolean imeiNeeded) {
        this.imeiNeeded = imeiNeeded;
    }

    public void setPromotionText(String promotionText) { this.promotionText = promotionText; }

    public void setPunchOut(String punchOut) {
        this.punchOut = punchOut;
    }

    public void setPunchOutType(String punchOutType) {
        this.punchOutType = punchOutType;
    }

    public void setStoreLocator(String storeLocator) {
        this.storeLocator = storeLocator;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
