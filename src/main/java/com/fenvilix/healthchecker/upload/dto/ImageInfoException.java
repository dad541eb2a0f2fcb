/*
 * Describes an exception tied to one uploaded file: its type, file name and position in the
 * upload.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageInfoException implements Serializable {

    @SerializedName("ExceptionType")
    String exceptionType;

    @SerializedName("Filename")
    String filename;

    /**
     * Boxed, so it is null when the JSON omits the key.
     */
    @SerializedName("FileUploadPosition")
    Integer fileUploadPosition;

    public String getExceptionType() {
        return exceptionType;
    }

    public Integer getFileUploadPosition() {
        return fileUploadPosition;
    }

    public String getFilename() {
        return filename;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public void setFileUploadPosition(Integer fileUploadPosition) {
        this.fileUploadPosition = fileUploadPosition;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
