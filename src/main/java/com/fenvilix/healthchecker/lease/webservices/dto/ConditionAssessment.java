/*
 * Gson model of one question-and-answer pair that accepts two key styles. "Answer" and
 * "QuestionId" fill one pair of fields, and "answer" and "question_id" fill a separate pair. A
 * payload in one style leaves the other pair null, so callers must read the getters that match the
 * style they expect.
 */
package com.fenvilix.healthchecker.lease.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConditionAssessment implements Serializable
{
    @SerializedName("Answer")
    private String Answer;
    @SerializedName("answer")
    private String answerId;
    @SerializedName("QuestionId")
    private String QuestionId;
    @SerializedName("question_id")
    private String questionId;

    public String getAnswer()
    {
        return this.Answer;
    }

    public String getAnswerId()
    {
        return this.answerId;
    }

    /**
     * Returns the value from the "QuestionId" key. getQuestionId instead returns the one from
     * "question_id".
     */
    public String getQuestion()
    {
        return this.QuestionId;
    }

    public String getQuestionId()
    {
        return this.questionId;
    }

    public void setAnswer(String answer)
    {
        this.Answer = answer;
    }

    public void setAnswerId(String answerId)
    {
        this.answerId = answerId;
    }

    public void setQuestion(String question)
    {
        this.QuestionId = question;
    }

    public void setQuestionId(String questionId)
    {
        this.questionId = questionId;
    }
}
