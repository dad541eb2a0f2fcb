/*
 * Reports error and failure counts against their limits, plus a validity period, as read from
 * JSON. Only the validity period has a setter.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LimitCheckInfo implements Serializable {

    /**
     * Primitive ints, so these four fields read as 0 when their keys are absent.
     */
    @SerializedName("Errors")
    private int errors;
    @SerializedName("Failures")
    private int failures;
    @SerializedName("ErrorLimit")
    private int errorLimit;
    @SerializedName("FailureLimit")
    private int failureLimit;
    /**
     * Defaults to 0 when absent; the code gives no unit for it.
     */
    @Expose
    @SerializedName("validity_period")
    private long validityPeriod = 0;

    public int getErrorLimit() {
        return errorLimit;
    }

    public int getErrors() {
        return errors;
    }

    public int getFailureLimit() {
        return failureLimit;
    }

    public int getFailures() {
        return failures;
    }

    public long getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(long validityPeriod) {
        this.validityPeriod = validityPeriod;
    }
}
