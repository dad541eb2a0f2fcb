/*
 * Extends the base test config with a journey id, a question list and a list of child tests.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.io.Serializable;
import java.util.List;

public class TestConfigDTO extends TestConfigDTOBase implements Serializable {

    @Expose
    @SerializedName( value = "Journey_id" )
    private String journeyId;
    @SerializedName( value = "Questions" )
    private List<Question> questions;
    /**
     * The children are typed as TestConfigDTOBase, so Gson builds base objects and drops any
     * Journey_id, Questions or Tests keys inside a child. Only one level of nesting is kept.
     */
    @Expose
    @SerializedName( value = "Tests", alternate = "tests" )
    private List<TestConfigDTOBase> tests;

    public String getJourneyId() {
        return this.journeyId;
    }

    public List<Question> getQuestions() {
        return this.questions;
    }

    public List<TestConfigDTOBase> getTests() {
        return this.tests;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public void setTests(List<TestConfigDTOBase> tests) {
        this.tests = tests;
    }
}
