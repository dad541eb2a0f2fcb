/*
 * Wraps a neural-network image analysis reply: result images, per-defect results, an error message
 * and code, and a session id. The timestamp is filled locally or from JSON.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NeuralNetResponse implements Serializable {

    @Expose
    @SerializedName("images")
    private Images images;
    @Expose
    @SerializedName("results")
    private NeuralNetResults results;
    @Expose
    @SerializedName("error")
    private String error;
    /**
     * Unlike `ImageErrorInfo`, this accepts only the "error_code" key.
     */
    @Expose
    @SerializedName("error_code")
    private Integer errorCode;
    @Expose
    @SerializedName("session_id")
    private String sessionId;

    private String timestamp;

    public String getError() {
        return error;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public Images getImages() {
        return images;
    }

    public NeuralNetResults getResults() {
        return results;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public void setResults(NeuralNetResults results) {
        this.results = results;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
