/*
 * A name/value pair attached to a test config, with both parts kept as text; it has no setters or
 * constructor, so Gson fills the fields.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TestAttributeDTO implements Serializable {
    @SerializedName( value = "Name", alternate = "name" )
    private String name;
    @SerializedName( value = "Value", alternate = "value" )
    private String value;

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
