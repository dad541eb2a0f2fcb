/*
 * Holds the JSON error body that ErrorUtils.parseError produces, mapping the server's Errors,
 * ErrorCode (or error_code) and error keys onto fields. Neither getter returns null: an empty or
 * missing code becomes "0" and a missing list becomes an empty list.
 */
package com.fenvilix.framework.webservices.retrofit;

import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ErrorResponse implements Serializable {
    @SerializedName(value = "Errors")
    private List<String> errors;
    @SerializedName(value = "ErrorCode", alternate ={"error_code"})
    private String errorCode;
    @SerializedName(value = "error")
    private String error;

    @Expose
    @SerializedName(value = "images")
    private MediaStore.Images images;

    public String getErrorCode() {
        return TextUtils.isEmpty(errorCode) ? "0" : errorCode;
}

    public List<String> getErrors (){
        // The fallback list is new on every call, so anything added to it is not kept on this
        // object.
        return (errors == null) ? new ArrayList<>() : errors;
    }

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "errors=" + errors +
                ", errorCode='" + errorCode + '\'' +
                '}';
    }
}
