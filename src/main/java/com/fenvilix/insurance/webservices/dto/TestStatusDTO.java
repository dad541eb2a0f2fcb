/*
 * Carries a test session id, a PIN and a list of condition assessments, with Gson mapping them to
 * the TestSessionId, Pin and Answers JSON keys.
 */
package com.fenvilix.insurance.webservices.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.lease.webservices.dto.ConditionAssessment;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class TestStatusDTO implements Serializable
{
    @SerializedName("TestSessionId")
    private String testSessionID;
    @SerializedName("Pin")
    private String pin;

    /**
     * This class gives the answers a setter but no getter, so they are written for serialization
     * rather than read back through this class.
     */
    @SerializedName("Answers")
    List<ConditionAssessment> questionsAndAnswers;

    public String getTestSessionID()
    {
        return testSessionID;
    }

    public void setTestSessionID(String value)
    {
        testSessionID = value;
    }

    public String getPin()
    {
        return pin;
    }

    public void setPin(String pin)
    {
        this.pin = pin;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up in this
     * object.
     */
    public void setConditionAssessment(final List<ConditionAssessment> value)
    {
        questionsAndAnswers = value;
    }
}
