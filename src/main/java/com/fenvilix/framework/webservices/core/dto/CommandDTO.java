package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A command sent to, or read back for, a device (for example lock or unlock).
 */
public class CommandDTO implements Serializable {

    @Expose
    @SerializedName("Command")
    String command;

    public void setCommand(String command) {
        this.command = command;
    }
}
