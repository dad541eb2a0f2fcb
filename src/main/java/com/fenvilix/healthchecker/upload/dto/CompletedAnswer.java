/*
 * Records which answer value was chosen for a question, keyed by question id. Equality and hashing
 * use only the question id, so a set of these keeps at most one answer per question.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompletedAnswer implements Serializable {

    @SerializedName("Question")
    private String questionId;
    @SerializedName("Answer")
    private String answerValue;

    /**
     * Compares only `questionId`, so two answers to the same question are equal even when their
     * values differ. `questionId` must be non-null before this or `hashCode` is called.
     */
    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof CompletedAnswer)) {
            return false;
        }

        return ((CompletedAnswer)o).questionId.equals(questionId);
    }

    public String getAnswerValue() {
        return answerValue;
    }

    public String getQuestionId() {
        return questionId;
    }

    @Override public int hashCode() {
        // Derived from `questionId` alone so that it stays consistent with `equals`.
        return 17 * 31 + questionId.hashCode();
    }

    public void setAnswerValue(String answerValue) {
        this.answerValue = answerValue;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
