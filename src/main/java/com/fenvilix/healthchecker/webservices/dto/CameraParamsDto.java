/*
 * Holds one named camera parameter and its result as plain strings, which Gson maps from the JSON
 * keys "Name" and "Result".
 */
package com.fenvilix.healthchecker.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CameraParamsDto implements Serializable {

    @SerializedName("Name")
    private String paramName;

    @SerializedName("Result")
    private String result;

    /**
     * The camera-param getter and setter read and write the field bound to "Name".
     */
    public String getCameraParam(){ return paramName; }

    public String getResult(){ return result; }

    public void setCameraParam(String param){
        this.paramName = param;
    }

    public void setResult(String result){
        this.result=result;
    }
}
