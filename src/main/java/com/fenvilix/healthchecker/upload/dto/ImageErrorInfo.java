/*
 * Carries the failed result of an image check in one of two shapes. One is a message with result
 * images; the other is a server error list with a code and image bytes. Each shape is filled by
 * its own constructor, and `getErrorDescription` reads only the list shape.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Holds an error result of an image check, either with an error message and images or with a list of errors from the server
 * @see Images - containing imageEnhanceUrl and heatmapURL
 */
public class ImageErrorInfo implements Serializable {

    @Expose
    @SerializedName("images")
    private Images images;
    @Expose
    @SerializedName("error")
    private String error;
    /**
     * Written as "ErrorCode"; on reading, "error_code" is also accepted.
     */
    @SerializedName(alternate={"error_code"}, value="ErrorCode")
    private Integer errorCode;
    @Expose
    @SerializedName("session_id")
    private String sessionId;
    @SerializedName("ResultImage")
    private byte[] bytesImage;
    @SerializedName("Errors")
    private List<String> errorList;

    /**
     * Builds the server-error shape; `error` and `images` stay null.
     */
    public ImageErrorInfo(List<String> errorList, Integer errorCode, byte[] bytesImage) {
        this.errorList = errorList;
        this.errorCode = errorCode;
        this.bytesImage = bytesImage;
    }

    public byte[] getBytesImage() {
        return bytesImage;
    }

    public String getError() {
        return error;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the first listed error only when the code is positive and the list is non-empty. For
     * example, code 0 with list ["x"] gives "", and code 3 with ["x","y"] gives "x".
     */
    public String getErrorDescription() {
        if (errorList == null || errorCode == null || errorCode <= 0 || errorList.isEmpty()) {
            return "";
        } else {
            return errorList.get(0);
        }
    }

    public List<String> getErrorList() {
        return errorList;
    }

    public Images getImages() {
        return images;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    /**
     * Builds the message shape; `errorList` and `bytesImage` stay null, so `getErrorDescription`
     * returns "".
     */
    public ImageErrorInfo(String error, Integer errorCode, Images images) {
        this.error = error;
        this.errorCode = errorCode;
        this.images = images;
    }
}
