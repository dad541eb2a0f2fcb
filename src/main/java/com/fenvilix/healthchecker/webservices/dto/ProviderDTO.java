/*
 * Carries a punchout string and a list of questions, bound by Gson to the "punchout" and
 * "questions" keys; @Expose keeps both when Gson filters on that annotation.
 */
package com.fenvilix.healthchecker.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProviderDTO implements Serializable {


    public String getPunchout() {
        return punchout;
    }

    /**
     * There is no setter for questions here, so the list comes from deserialization and stays null
     * if the key is absent.
     */
    public List<Question> getQuestions() {
        return questions;
    }

    @SerializedName("punchout")
    @Expose
    private String punchout;
    @SerializedName("questions")
    @Expose
    private List<Question> questions;


    public void setPunchout(String punchout) {
        this.punchout = punchout;
    }


}
