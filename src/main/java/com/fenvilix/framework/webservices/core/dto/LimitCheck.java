/*
 * Holds three limits read from the snake_case keys failure_limit, error_limit and validity_period.
 * Each is 0 when its key is missing, so zero cannot be told apart from absent. Units and how the
 * limits are applied are decided outside this class.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LimitCheck implements Serializable {

    @Expose
    @SerializedName("failure_limit")
    private int failureLimit = 0;

    @Expose
    @SerializedName("error_limit")
    private int errorLimit = 0;

    /**
     * A long, so values beyond the int range, such as 3000000000, are kept intact.
     */
    @Expose
    @SerializedName("validity_period")
    private long validityPeriod = 0L;

    public int getErrorLimit() {
        return errorLimit;
    }

    public int getFailureLimit() {
        return failureLimit;
    }

    public long getValidityPeriod() {
        return validityPeriod;
    }

    public void setErrorLimit(int errorLimit) {
        this.errorLimit = errorLimit;
    }

    public void setFailureLimit(int failureLimit) {
        this.failureLimit = failureLimit;
    }

    public void setValidityPeriod(long validityPeriod) {
        this.validityPeriod = validityPeriod;
    }
}
