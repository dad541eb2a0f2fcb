/*
 * Represents one question from the provider JSON, with its category, label, notes and id, a list
 * of metric names, and the Answer objects a user can pick from. The chosen Answer is kept in
 * selectedAnswer, which has no Gson annotations. It is set through setSelectedAnswer and is not
 * checked against the answers list.
 */
package com.fenvilix.framework.webservices.core.dto.provider;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {


    @Expose
    @SerializedName(alternate = {"answers"}, value = "Answers")
    private List<Answer> answers;

    @Expose
    @SerializedName(alternate = {"category"}, value = "Category")
    private String category;

    @SerializedName(alternate = {"label"}, value = "Label")
    private String label;

    /**
     * Matched only by the exact key "Metrics", with no lower-case alternate.
     */
    @Expose
    @SerializedName("Metrics")
    private List<String> metrics;

    @Expose
    @SerializedName(alternate = {"notes"}, value = "Notes")
    private String notes;

    @Expose
    @SerializedName(alternate = {"id"}, value = "Id")
    private String questionId;

    private Answer selectedAnswer;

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
     * Returns false both when the list is null (key absent) and when it is empty, so callers need
     * only this check before iterating; hasMetrics follows the same rule.
     */
    public boolean hasAnswers() {
        return answers != null && !answers.isEmpty();
    }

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
