/*
 * Holds one test's outcome within a session. The constructor copies the test name from its
 * TestResultType, and callers then set the session id and state and fill the values list. Gson or
 * Java serialization carries the named fields, while the type link is transient and stays only on
 * the object that was built.
 */
package com.fenvilix.healthchecker.session.dto;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TestResult implements Serializable {

    private static final long serialVersionUID = 5497092120294643648L;

    /**
     * Skipped by Java serialization and by Gson's default rules, so a deserialized copy has null
     * here.
     */
    private final transient TestResultType testResultType;

    /**
     * Gson writes the capitalised key and also accepts the lower-case alternate when reading; the
     * fields below follow the same scheme.
     */
    @SerializedName(alternate = "name", value = "Name")
    private String testName;
    @SerializedName(alternate = "session_id", value = "SessionId")
    private String sessionId;
    @SerializedName(alternate = "result", value = "Result")
    private String state = "STATE_NOT_RUN";
    @SerializedName(value = "Values")
    private List<TestResultValue> values = new ArrayList<>();

    public TestResult(@NonNull TestResultType testResultType) {
        this.testResultType = testResultType;

        this.testName = testResultType.getTestName();
    }

    /**
     * Empties the current list in place, so a list obtained from getValues or passed to setValues
     * is emptied as well.
     */
    public void clearTestResultValues() {
        values.clear();
    }

    public String getDisplayName(Context context) {
        // Null only on a deserialized copy, which therefore gets an empty label.
        if (this.testResultType == null) {
            return "";
        } else {
            return this.testResultType.getDisplayLabel(context);
        }
    }

    public String getName() {
        return testName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getState() {
        return state;
    }

    public TestResultType getTestResultType() {
        return testResultType;
    }

    public List<TestResultValue> getValues() {
        return values;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setValues(List<TestResultValue> values) { this.values = values; }

    @Override
    public String toString() {
        return "TestResult{" +
                "testResultType=" + testResultType +
                ", state='" + state + '\'' +
                '}';
    }
}
