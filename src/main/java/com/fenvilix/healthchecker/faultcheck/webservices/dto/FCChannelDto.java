package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One channel of a fault-check provider: its name, type, store locator and call centre number.
 * Each key is read in PascalCase or camelCase.
 */
public class FCChannelDto implements Serializable {

    @Expose
    @SerializedName( value = "Name", alternate = "name" )
    String name;
    @Expose
    @SerializedName( value = "Type", alternate = "type" )
    String type;
    @Expose
    @SerializedName( value = "StoreLocatorUrl", alternate = "storeLocatorUrl" )
    String storeLocatorUrl;
    @Expose
    @SerializedName( value = "Phone", alternate = "phone" )
    String phone;

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getStoreLocatorUrl() {
        return this.storeLocatorUrl;
    }

    /**
     * The call centre number of the channel.
     */
    public String getPhone() {
        return this.phone;
    }
}
