/*
 * Wraps the ordered list of questions read from the "Questions" key. Its elements are the
 * `Question` type from the webservices package, not the one in this package.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Questionnaire implements Serializable {

	/**
	 * Starts as an empty list. JSON that contains the key replaces it, and the setter may replace
	 * it with null.
	 */
	@SerializedName("Questions")
	private ArrayList<com.fenvilix.healthchecker.webservices.dto.Question>	questions = new ArrayList<com.fenvilix.healthchecker.webservices.dto.Question>();

	public ArrayList<com.fenvilix.healthchecker.webservices.dto.Question> getQuestions() {
		return questions;
	}

	public void setQuestions(ArrayList<com.fenvilix.healthchecker.webservices.dto.Question> questions) {
		this.questions = questions;
	}
}
