/*
 * Gson model that wraps a list of condition assessments under the JSON key "answers".
 */
package com.fenvilix.healthchecker.lease.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LeaseAnswerDTO implements Serializable
{
    @SerializedName("answers")
    @Expose
    private List<ConditionAssessment> answers;

    public List<ConditionAssessment> getAnswers()
    {
        return this.answers;
    }

    public void setAnswers(List<ConditionAssessment> answers)
    {
        this.answers = answers;
    }

    /**
     * Fluent variant of setAnswers: it stores the same reference and returns this for chaining.
     */
    public LeaseAnswerDTO withAnswers(List<ConditionAssessment> answers)
    {
        this.answers = answers;
        return this;
    }
}
