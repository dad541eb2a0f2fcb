/*
 * Carries the condition assessments that Gson maps to the JSON key "answers". The list stays null
 * when that key is absent.
 */
package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.session.bmp.BmpConditionAssessment;

import java.util.List;

public class BmpValidatePartnerDTO{	
	@SerializedName("answers")
	public List<BmpConditionAssessment> answers;			
	
	public List<BmpConditionAssessment> getAnswers() {
		return answers;
	}
	public void setAnswers(List<BmpConditionAssessment> answers) {
		this.answers = answers;
	}

}
