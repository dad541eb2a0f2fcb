/*
 * Status value carried in events during phone validation: one of the string constants below, with
 * an optional ErrorResponse attached.
 */
package com.fenvilix.phonevalidation.model;

import com.fenvilix.framework.webservices.retrofit.ErrorResponse;

public class ValidationStatus {

    public static final String STATUS_VALIDATED = "CODE_VALIDATED";
    public static final String STATUS_CODE_REQUESTED = "CODE_REQUESTED";
    public static final String STATUS_ERROR = "ERROR";
    public static final String STATUS_IN_PROGRESS = "WEBCALL_IN_PROGRESS";
    /**
     * These two statuses are posted by the SMS receiver in PhoneValidationViewModel.
     */
    public static final String STATUS_READING_CODE_IN_SMS = "READING_CODE";
    public static final String STATUS_SMS_SEARCH_FAILED = "NO_CODE_FOUND";

    /**
     * Null until set through setErrorResponse, since the constructor takes only the status.
     */
    public ErrorResponse errorResponse;
    public String currentStatus;

    public ValidationStatus(String status) {
        currentStatus = status;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

}
