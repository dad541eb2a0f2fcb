/*
 * Holds one test name from a fault code's Tests list, read from "Name" or "name" and returned by
 * getTestName.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TestNameDTO implements Serializable {
    @SerializedName( value = "Name", alternate = "name" )
    private String name;

    public String getTestName() {
        return this.name;
    }
}
