/*
 * Gson model for a trade eligibility answer: trade id, eligibility, price, currency, expiry and a
 * list of follow-up Question objects, read from capitalised JSON keys.
 */
package jaltaria.trademodels;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.List;

public class TradeEligibilityResponse {

    @SerializedName("TradeId")
    public String tradeId;

    /**
     * Eligible is kept as a String here, unlike the boolean in TradeInfoResponse, so any
     * comparison must be done on the text.
     */
    @SerializedName("Eligible")
    public String eligible;

    /**
     * A primitive int, so a missing Price reads as 0 rather than null.
     */
    @SerializedName("Price")
    public int price;

    @SerializedName("Currency")
    public String currency;

    @SerializedName("Expiry")
    public String expiry;

    /**
     * Null when the JSON has no Questions key.
     */
    @SerializedName("Questions")
    public List<Question> questions = null;

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getEligible() {
        return eligible;
    }

    public void setEligible(String eligible) {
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

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }
}
