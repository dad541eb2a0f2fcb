/*
 * Holds the endpoints and credentials for quote and estimate API calls as a Gson-mapped bean whose
 * JSON keys match the Java names. The fields are public, so callers can read or assign them
 * directly as well as through the accessors. Both routes act on the same storage.
 */
package com.fenvilix.framework.webservices.core.dto.bmp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pricing
{
    @SerializedName("quoteApiUrl")
    @Expose
    public String quoteApiUrl;
    @SerializedName("estimateApiUrl")
    @Expose
    public String estimateApiUrl;
    @SerializedName("apiUsername")
    @Expose
    public String apiUsername;
    /**
     * Mapped like the other fields, so it is written out along with them whenever this object is
     * serialized.
     */
    @SerializedName("apiPassword")
    @Expose
    public String apiPassword;
    @SerializedName("apiDealerId")
    @Expose
    public String apiDealerId;
    /**
     * Null until set or read from the apiChannelId key.
     */
    @SerializedName("apiChannelId")
    @Expose
    public String apiChannelId;

    public String getApiChannelId()
    {
        return apiChannelId;
    }

    public void setApiChannelId(String apiChannelId)
    {
        this.apiChannelId = apiChannelId;
    }

    public String getApiDealerId()
    {
        return apiDealerId;
    }

    public void setApiDealerId(String apiDealerId)
    {
        this.apiDealerId = apiDealerId;
    }

    public String getApiPassword()
    {
        return apiPassword;
    }

    public void setApiPassword(String apiPassword)
    {
        this.apiPassword = apiPassword;
    }

    public String getApiUsername()
    {
        return apiUsername;
    }

    public void setApiUsername(String apiUsername)
    {
        this.apiUsername = apiUsername;
    }

    public String getEstimateApiUrl()
    {

        return estimateApiUrl;
    }

    public void setEstimateApiUrl(String estimateApiUrl)
    {
        this.estimateApiUrl = estimateApiUrl;
    }

    public String getQuoteApiUrl()
    {

        return quoteApiUrl;
    }

    public void setQuoteApiUrl(String quoteApiUrl)
    {
        this.quoteApiUrl = quoteApiUrl;
    }
}
