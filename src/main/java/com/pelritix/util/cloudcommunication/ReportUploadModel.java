package com.pelritix.util.cloudcommunication;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Outcome of a successful report upload: the flag and the HTTP code the cloud answered with.
 */
@Keep
public class ReportUploadModel implements Serializable {

    private boolean resultUploadSuccessful;

    private int serverResponseCode;

    public boolean isResultUploadSuccessful() {
        return resultUploadSuccessful;
    }

    public void setResultUploadSuccessful(boolean resultUploadSuccessful) {
        this.resultUploadSuccessful = resultUploadSuccessful;
    }

    public int getServerResponseCode() {
        return serverResponseCode;
    }

    public void setServerResponseCode(int serverResponseCode) {
        this.serverResponseCode = serverResponseCode;
    }
}
