/*
 * Settings for one test as parsed by Gson: name, mode, target device type, flags and a list of
 * attributes. Each key accepts a capitalised or lower-case spelling and is written capitalised.
 * The boolean flags stay false when their key is absent.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TestConfigDTOBase implements Serializable {

    @Expose
    @SerializedName( value = "Attributes", alternate = "attributes" )
    private List<TestAttributeDTO> attributes;
    @SerializedName( value = "Base", alternate = "base" )
    private boolean base;
    @SerializedName( value = "Enabled", alternate = "enabled" )
    private boolean enabled;
    @SerializedName( value = "ForDeviceType", alternate = "forDeviceType" )
    private String forDeviceType;
    @SerializedName( value = "Mode", alternate = "mode" )
    private String mode;
    @SerializedName( value = "Name", alternate = "name" )
    private String name;
    @SerializedName( value = "Usdk", alternate = "usdk" )
    private boolean isUsdk;

    public List<TestAttributeDTO> getAttributes() {
        return this.attributes;
    }

    /**
     * getBase and isBase read the same field, as do getEnabled and isEnabled.
     */
    public boolean getBase() {
        return this.base;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public String getForDeviceType() {
        return this.forDeviceType;
    }

    public String getMode() {
        return this.mode;
    }

    public String getName() {
        return this.name;
    }

    public boolean isBase() {
        return this.base;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Reads the isUsdk field, which is set through setUsdk; the JSON key is "Usdk" or "usdk".
     */
    public boolean isUsdk() {
        return this.isUsdk;
    }

    public void setAttributes(List<TestAttributeDTO> attributes) {
        this.attributes = attributes;
    }

    public void setBase(boolean base) {
        this.base = base;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setForDeviceType(String forDeviceType) {
        this.forDeviceType = forDeviceType;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsdk(boolean isUsdk) {
        this.isUsdk = isUsdk;
    }
}
