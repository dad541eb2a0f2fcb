/*
 * Plain holder pairing an error ID with a list of resolution strings; fields are public and also
 * exposed through getters and setters.
 */
package com.pelritix.communicator;

import java.util.List;

public class TestError {
    public int errorId;
    public List<String> errorResolution;

    public int getErrorId() {
        return errorId;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    public List<String> getErrorResolution() {
        return errorResolution;
    }

    public void setErrorResolution(List<String> errorResolution) {
        this.errorResolution = errorResolution;
    }
}
