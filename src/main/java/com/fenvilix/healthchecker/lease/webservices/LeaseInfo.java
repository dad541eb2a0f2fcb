/*
 * Serializable Gson model that pairs a list of condition assessments with a confirmation id. Both
 * are mapped from PascalCase JSON keys.
 */
package com.fenvilix.healthchecker.lease.webservices;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.lease.webservices.dto.ConditionAssessment;

import java.io.Serializable;
import java.util.List;

public class LeaseInfo implements Serializable
{
    /**
     * Only the exact key "ConditionAssessment" is matched, with no alternate spelling, so a
     * payload with other casing leaves this field null.
     */
    @SerializedName("ConditionAssessment")
    private List<ConditionAssessment> conditionAssessment;
    @SerializedName("ConfirmationId")
    private String confirmationId;

    public List<ConditionAssessment> getConditionAssessment()
    {
        return this.conditionAssessment;
    }

    public String getConfirmationId()
    {
        return this.confirmationId;
    }

    public void setConditionAssessment(List<ConditionAssessment> conditionAssessment)
    {
        this.conditionAssessment = conditionAssessment;
    }

    public void setConfirmationId(String confirmationId)
    {
        this.confirmationId = confirmationId;
    }
}
