/*
 * Describes one questionnaire question with its options, category, label, metrics and notes, read
 * from JSON in either key casing. It also holds the answer the user picked, which is set locally
 * rather than parsed from those keys.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {

	/**
	 * Written as "Answers"; on reading, "answers" is also accepted. The other annotated fields
	 * follow the same pattern.
	 */
	@SerializedName(alternate={"answers"}, value="Answers")
	private List<Answer>	answers;
	@SerializedName(alternate={"category"}, value="Category")
	private String			category;
	@SerializedName(alternate={"label"}, value="Label")
	private String			label;
	@SerializedName(alternate={"metrics"}, value="Metrics")
	private List<String>	metrics;
	@SerializedName(alternate={"notes"}, value="Notes")
	private String			notes;
	@SerializedName(alternate={"id"}, value="Id")
	private String			questionId;
	/**
	 * Carries no annotation, so Gson uses the field name "selectedAnswer" under default naming.
	 * Callers set it through `setSelectedAnswer`.
	 */
	private Answer			selectedAnswer;

	public List<Answer> getAnswers() {
		return answers;
	}

	public String getCategory() {
		return category;
	}

	public String getLabel() {
		return label;
	}

	public List<String> getMetrics() {
		return metrics;
	}

	public String getNotes() {
		return notes;
	}

	public String getQuestionId() {
		return questionId;
	}

	public Answer getSelectedAnswer() {
		return selectedAnswer;
	}

	/**
	 * Null and empty lists both count as having no answers, so callers can use this before
	 * iterating.
	 */
	public boolean hasAnswers() {
		return answers != null && !answers.isEmpty();
	}

	/**
	 * Same null-or-empty check as `hasAnswers`, applied to metrics.
	 */
	public boolean hasMetrics() {
		return metrics != null && !metrics.isEmpty();
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMetrics(List<String> metrics) {
		this.metrics = metrics;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setSelectedAnswer(Answer selectedAnswer) {
		this.selectedAnswer = selectedAnswer;
	}
}
