/*
 * A product selection made of model, type, style and colour ids plus a registration number, each
 * mapped by Gson to a capitalised JSON key.
 */
package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SelectedProductDTO implements Serializable{

    public void setModelID(String modelID) {
        ModelID = modelID;
    }

    public void setTypeID(String typeID) {
        TypeID = typeID;
    }

    public void setStyleID(String styleID) {
        StyleID = styleID;
    }

    public void setColourID(String colourID) {
        ColourID = colourID;
    }

    /**
     * This is the only reader method, and it lacks the get prefix; the four id fields have setters
     * only and are read through their public fields.
     */
    public String registrationNumber() {
        return registrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    @SerializedName("ModelID")
    public String ModelID;
    
    @SerializedName("TypeID")
    public String TypeID;
    
    @SerializedName("StyleID")
    public String StyleID;

    @SerializedName("ColourID")
    public String ColourID;
    
    @SerializedName("RegistrationNumber")
    public String registrationNumber;
}
