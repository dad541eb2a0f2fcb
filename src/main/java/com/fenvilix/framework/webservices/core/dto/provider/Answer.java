/*
 * Holds one answer that a question offers, with an id, a value, a display label and a flag marking
 * it as positive; Gson reads and writes it. When parsing, each field accepts either its
 * capitalised key or the lower-camel alternate. Gson always writes it back under the capitalised
 * key.
 */
package com.fenvilix.framework.webservices.core.dto.provider;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Answer implements Serializable {

    @Expose
    @SerializedName(alternate = {"id"}, value = "Id")
    private String answerId;

    @Expose
    @SerializedName(alternate = {"value"}, value = "Value")
    private String answerValue;

    @Expose
    @SerializedName(alternate = {"label"}, value = "Label")
    private String label;

    @Expose
    @SerializedName(alternate = {"positiveAnswer"}, value = "PositiveAnswer")
    private Boolean positiveAnswer;

    public String getAnswerId() {
        return answerId;
    }

    public String getAnswerValue() {
        return answerValue;
    }

    public String getLabel() {
        return label;
    }

    /**
     * A missing or JSON-null PositiveAnswer leaves the Boolean field null, and this method reads
     * null as false, so it never throws on unboxing.
     */
    public boolean isPositiveAnswer() {
        return Boolean.TRUE.equals(positiveAnswer);
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public void setAnswerValue(String answerValue) {
        this.answerValue = answerValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPositiveAnswer(Boolean positiveAnswer) {
        this.positiveAnswer = positiveAnswer;
    }


}
