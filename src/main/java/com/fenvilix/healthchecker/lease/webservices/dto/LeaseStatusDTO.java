/*
 * Gson model of the lease validation result. It holds a session id, an eligibility flag and a
 * punch-out link that may arrive under either of two keys. The two punch-out getters fall back to
 * each other, so either one returns whichever value was sent.
 */
package com.fenvilix.healthchecker.lease.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LeaseStatusDTO implements Serializable
{
    @SerializedName("SessionId")
    public String SessionId;
    /**
     * Either "Punchout" or "punchout" fills this field, and if both appear, Gson keeps the last
     * one it reads.
     */
    @SerializedName(
            value = "Punchout",
            alternate = {"punchout"}
    )
    public String punchOut;
    @SerializedName("PunchOutUrl")
    public String punchOutUrl;
    /**
     * Boxed Boolean that accepts "Eligible" or "eligible". It is null when neither key is present,
     * which is not the same as false.
     */
    @SerializedName(
            value = "Eligible",
            alternate = {"eligible"}
    )
    private Boolean eligible;

    public LeaseStatusDTO()
    {
    }

    public Boolean getEligible()
    {
        return this.eligible;
    }

    public String getPunchOut()
    {
        // Prefers punchOut and falls back to punchOutUrl. For example, with only "PunchOutUrl":"u"
        // sent, both getters return "u", and with neither key sent, both return null.
        return this.punchOut == null ? this.punchOutUrl : this.punchOut;
    }

    public String getPunchOutUrl()
    {
        return this.punchOutUrl == null ? this.punchOut : this.punchOutUrl;
    }

    public String getSessionId()
    {
        return this.SessionId;
    }

    public void setEligible(Boolean eligible)
    {
        this.eligible = eligible;
    }

    public void setPunchOut(String punchOut)
    {
        this.punchOut = punchOut;
    }

    public void setPunchOutUrl(String punchOutUrl)
    {
        this.punchOutUrl = punchOutUrl;
    }

    public void setSessionId(String sessionId)
    {
        this.SessionId = sessionId;
    }
}
