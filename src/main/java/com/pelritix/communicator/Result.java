/*
 * Describes one test run: its ID, result and reason codes, a free-form data payload, nested child
 * results, an exception, the execution mode, the configuration as JSON and timing values. Gson
 * keys come from @SerializedName, and toJSON turns the whole object, children included, into an
 * org.json JSONObject.
 */
package com.pelritix.communicator;

import androidx.annotation.Keep;

import com.pelritix.common.MyCustomExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

@Keep
public class Result implements Serializable {

    @SerializedName("testId")
    private int testId;

    @SerializedName("testResult")
    private int testResult;

    @SerializedName("reasonCode")
    private int reasonCode;

    /**
     * Typed as Object so any payload fits; it is exposed as getData/setData but serialized under
     * the key testData.
     */
    @SerializedName("testData")
    private Object testData;

    /**
     * Child results are Result objects too, so toJSON serializes the whole tree recursively.
     */
    @SerializedName("childTestResult")
    private ArrayList<Result> childTestResult;

    @SerializedName("exception")
    private Exception exception;

    /**
     * The mode and the three timing fields are boxed, so an unset value stays null and Gson leaves
     * it out by default; their getters unbox to primitives, so read them only after the matching
     * setter has run.
     */
    @SerializedName("executionMode")
    private Integer executionMode; //execution mode

    @SerializedName("testConfig")
    private JsonObject testConfig;

    @SerializedName("testDuration")
    private Long testDuration;

    @SerializedName("testStartTime")
    private Long testStartTime;

    @SerializedName("testEndTime")
    private Long testEndTime;

    public ArrayList<Result> getChildTestResult() {
        return childTestResult;
    }

    public void setChildTestResult(ArrayList<Result> childTestResult) {
        this.childTestResult = childTestResult;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    /**
     * Gson with the custom exclusion strategy writes this object to a string, which is then parsed
     * into a JSONObject; any failure in either step is swallowed and null is returned, so callers
     * must handle null.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = null;
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().setExclusionStrategies(new MyCustomExclusionStrategy()).create();
            String jsonString = gson.toJson(this);
            jsonObject = new JSONObject(jsonString);
        } catch (Exception exception) {

        }
        return jsonObject;
    }

    public int getTestResult() {
        return testResult;
    }

    public void setTestResult(int testResult) {
        this.testResult = testResult;
    }


    public Object getData() {
        return testData;
    }

    public void setData(Object data) {
        this.testData = data;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public int getExecutionMode() {
        return executionMode;
    }
    public void setExecutionMode(int executionMode) {
        this.executionMode = executionMode;
    }

    public JsonObject getTestConfig() {
        return testConfig;
    }

    public void setTestConfig(JsonObject testConfig) {
        this.testConfig = testConfig;
    }

    public long getTestDuration() {
        return testDuration;
    }

    public void setTestDuration(long testDuration) {
        this.testDuration= testDuration;
    }

    public long getTestStartTime() {
        return testStartTime;
    }

    public void setTestStartTime(long testStartTime) {
        this.testStartTime = testStartTime;
    }

    public long getTestEndTime() {
        return testEndTime;
    }

    public void setTestEndTime(long testEndTime) {
        this.testEndTime = testEndTime;
    }
}
