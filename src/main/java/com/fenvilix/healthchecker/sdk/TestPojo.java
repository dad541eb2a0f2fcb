/*
 * Gson-serializable holder for one test entry in an SDK result list, with its ids, result, name,
 * mode and question link. Padding and a childTestsAdded flag are also written to JSON under their
 * own names. It only holds data through plain getters and setters.
 */
package com.fenvilix.healthchecker.sdk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TestPojo implements Serializable {
    @SerializedName(value = "TestId")
    private int testId;
    @SerializedName(value = "TestResult")
    private int testResult;
    @SerializedName(value = "Name")
    private String name;
    @SerializedName(value = "Mode")
    private String mode;
    /**
     * Fields missing from the JSON keep Java defaults, so an absent ParentTestId or TestResult
     * reads as 0 and absent strings read as null.
     */
    @SerializedName(value = "ParentTestId")
    private int parentTestId;
    @SerializedName(value = "QuestionId")
    private String questionId;
    @SerializedName(value = "padding")
    private int padding;
    /**
     * This starts false. Gson keeps the initializer when the key is absent, because the class has
     * an implicit no-argument constructor.
     */
    @SerializedName(value = "childTestsAdded")
    private boolean childTestsAdded = false;

    public boolean isChildTestsAdded() {
        return childTestsAdded;
    }

    public void setChildTestsAdded(boolean childTestsAdded) {
        this.childTestsAdded = childTestsAdded;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getTestResult() {
        return testResult;
    }

    public void setTestResult(int testResult) {
        this.testResult = testResult;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    /**
     * The test name is stored in the field serialized under Name, so JSON uses Name while the
     * accessors say TestName.
     */
    public String getTestName() {
        return name;
    }

    public void setTestName(String name) {
        this.name = name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getParentTestId() {
        return parentTestId;
    }

    public void setParentTestId(int parentTestId) {
        this.parentTestId = parentTestId;
    }
}
