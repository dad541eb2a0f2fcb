/*
 * A Name and Value string pair mapped by Gson, which can also be built directly through the
 * two-argument constructor.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Property {

    @Expose
    @SerializedName("Name")
    public String name;

    @Expose
    @SerializedName("Value")
    public String value;

    /**
     * Lets Gson create instances through this constructor, leaving both fields null until the JSON
     * fills them.
     */
    public Property()
    {
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Property(String n, String v) {
        name = n;
        value = v;
    }
}
