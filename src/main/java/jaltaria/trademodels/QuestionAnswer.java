/*
 * Gson model for one question and its answer as plain strings; a key missing from the JSON leaves
 * its field null.
 */
package jaltaria.trademodels;

import com.google.gson.annotations.SerializedName;

public class QuestionAnswer {

    @SerializedName("question")
    public String question;
    @SerializedName("answer")
    public String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

}
