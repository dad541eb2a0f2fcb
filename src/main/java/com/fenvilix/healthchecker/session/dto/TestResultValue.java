/*
 * Holds one named measurement in a TestResult's Values list, with the name taken from a
 * TestResultValueType and the value kept as a string.
 */
package com.fenvilix.healthchecker.session.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TestResultValue implements Serializable {

    private static final long serialVersionUID = -2248248214401934909L;

    @SerializedName(alternate = "name", value = "Name")
    private String name;
    @SerializedName(alternate = "value", value = "Value")
    private String value;

    /**
     * There are no setters, so both fields are fixed here unless Gson fills them.
     */
    public TestResultValue(TestResultValueType type, String value) {
        this.name = type.getTestValueName();
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
