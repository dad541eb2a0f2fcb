/*
 * Holds display and checking flags for one named field: Show, Mandatory, Validate and Explain.
 * Each flag is a primitive boolean, so it is false whenever its key is missing from the JSON. Any
 * meaning given to these flags is applied outside this class.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FieldDTO {

    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("Show")
    public boolean show;
    @Expose
    @SerializedName("Mandatory")
    public boolean mandatory;
    @Expose
    @SerializedName("Validate")
    public boolean validate;
    @Expose
    @SerializedName("Explain")
    public boolean explain;

    public String getName() {
        return name;
    }

    public boolean isExplain() {
        return explain;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setExplain(boolean explain) {
        this.explain = explain;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }
}
