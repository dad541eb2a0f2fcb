package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One channel of a fault-check provider. Each key is read in PascalCase or camelCase.
 */
public class FCChannelDto implements Serializable {

    @Expose
    @SerializedName( value = "Name", alternate = "name" )
    String name;
    @Expose
    @SerializedName( value = "Type", alternate = "type" )
    String type;

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }
}
