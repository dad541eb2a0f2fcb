/*
 * Gson model of the lease test configuration. It holds the provider, IMEI punch-out and
 * store-locator strings, the question list, the journey id and the test list. Provider, questions
 * and tests accept both capitalized and lowercase keys. Only journey id, questions and tests have
 * setters, so the other fields are set only by deserialization.
 */
package com.fenvilix.healthchecker.lease.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.io.Serializable;
import java.util.List;

public class LeaseTestConfigDTO implements Serializable
{
    /**
     * Filled from "Provider" or "provider", and Gson keeps the last one it reads if both are
     * present.
     */
    @SerializedName(
            value = "Provider",
            alternate = {"provider"}
    )
    private String provider;
    @SerializedName("ImeiPunchout")
    private String imeiPunchout;
    @SerializedName("StoreLocator")
    private String storeLocator;
    @SerializedName(
            value = "Questions",
            alternate = {"questions"}
    )
    @Expose
    private List<Question> questions;
    /**
     * Matched only as "Journey_id", with no alternate, so "journey_id" or "JourneyId" would leave
     * it null.
     */
    @SerializedName("Journey_id")
    @Expose
    private String journeyId;
    /**
     * Filled from "Tests" or "tests", with elements typed as the base TestConfigDTOBase.
     */
    @SerializedName(
            value = "Tests",
            alternate = {"tests"}
    )
    private List<TestConfigDTOBase> tests;

    public String getImeiPunchout()
    {
        return this.imeiPunchout;
    }

    public String getJourneyId()
    {
        return this.journeyId;
    }

    public String getProvider()
    {
        return this.provider;
    }

    public List<Question> getQuestions()
    {
        return this.questions;
    }

    public String getStoreLocator()
    {
        return this.storeLocator;
    }

    public List<TestConfigDTOBase> getTests()
    {
        return this.tests;
    }

    public void setJourneyId(String journeyId)
    {
        this.journeyId = journeyId;
    }

    public void setQuestions(List<Question> questions)
    {
        this.questions = questions;
    }

    public void setTests(List<TestConfigDTOBase> tests)
    {
        this.tests = tests;
    }
}
