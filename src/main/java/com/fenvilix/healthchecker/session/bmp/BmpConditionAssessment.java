package com.fenvilix.healthchecker.session.bmp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One answered condition question sent to the BMP journey calls (quote, lease, validation, price).
 */
public class BmpConditionAssessment implements Serializable {

    @SerializedName("question")
    private String question;
    @SerializedName("answer")
    private String answer;

    /**
     * The question's id.
     */
    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Same as setQuestion: the question is sent by its id.
     */
    public void setQuestionId(String questionId) {
        this.question = questionId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
