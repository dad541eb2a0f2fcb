/*
 * Describes one question read from a web service: its id, label, category, answer choices, metric
 * names and notes. Each field except metrics accepts either a capitalized or a lower-case JSON
 * key. The selected answer is held alongside so the chosen option travels with the question. Label
 * and selectedAnswer lack @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation skips
 * them.
 */
package com.fenvilix.healthchecker.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.upload.dto.Answer;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {

    /**
     * Gson reads either "Id" or "id" and writes "Id".
     */
    @SerializedName(value = "Id",alternate = "id")
    @Expose
    private String questionId;

    @SerializedName(value = "Label",alternate = "label")
    private String label;

    @SerializedName(value = "Category",alternate = "category")
    @Expose
    private String category;

    @SerializedName(value = "Answers",alternate = "answers")
    @Expose
    private List<Answer> answers;

    /**
     * Unlike its neighbours, this field reads only the exact key "Metrics".
     */
    @SerializedName("Metrics")
    @Expose
    private List<String> metrics;

    @SerializedName(value = "Notes",alternate = "notes")
    @Expose
    private String notes;

    /**
     * No SerializedName is given, so Gson falls back to the field name "selectedAnswer".
     */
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
     * True only for a non-null, non-empty list; both null and an empty list give false.
     */
    public boolean hasAnswers() { return answers != null && answers.isEmpty() == false;  }

    public boolean hasMetrics() {
        return metrics != null && metrics.isEmpty() == false;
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
