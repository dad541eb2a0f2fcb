package com.fenvilix.healthchecker.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer to a test-results upload: the id of the result session the server stored them under.
 */
public class TestUploadResponseDTO implements Serializable {

    @SerializedName(value = "TestSessionId", alternate = {"testSessionId"})
    private long testSessionId;

    public long getTestSessionId() {
        return testSessionId;
    }
}
