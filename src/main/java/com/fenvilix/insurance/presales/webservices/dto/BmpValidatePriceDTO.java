/*
 * Carries a list of condition assessment answers, which Gson reads and writes under the "answers"
 * key. The getter and setter pass the list through as given.
 */
package com.fenvilix.insurance.presales.webservices.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.session.bmp.BmpConditionAssessment;

import java.io.Serializable;
import java.util.List;

public class BmpValidatePriceDTO implements Serializable {

    @SerializedName("answers")
    private List<BmpConditionAssessment> answers;

    public List<BmpConditionAssessment> getAnswers() {
        return answers;
    }

    public void setAnswers(List<BmpConditionAssessment> answers) {
        this.answers = answers;
    }
}
