/*
 * Gson model that groups QuestionAnswer entries under a channel name.
 */
package jaltaria.trademodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionChannel {

    @SerializedName("channel")
    public String channel;
    /**
     * Starts as null, so JSON without a "questions" key gives null, not an empty list; callers
     * must check for null before iterating.
     */
    @SerializedName("questions")
    public List<QuestionAnswer> questions = null;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public List<QuestionAnswer> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionAnswer> questions) {
        this.questions = questions;
    }

}
