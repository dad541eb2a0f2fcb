/*
 * Describes one fault-check provider as parsed by Gson: its id, name, region, channel list and
 * whether test selection is on. Two getter/setter pairs reach the id,
 * getFcProviderId/setFcProviderId and getProviderId/setProviderId, and both read and write the
 * same field.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FCProviderDTO implements Serializable {

    private String channelName;
    @Expose
    @SerializedName( value = "Channels", alternate = "channels" )
    List<FCChannelDto> channels;
    @Expose
    @SerializedName( value = "Id", alternate = "id" )
    String fcProviderId;
    @Expose
    @SerializedName( value = "Name", alternate = "name" )
    String name;
    @Expose
    @SerializedName( value = "Region", alternate = "region" )
    String region;
    /**
     * A missing key leaves this primitive at false.
     */
    @Expose
    @SerializedName( value = "TestSelectionEnabled", alternate = "testSelectionEnabled" )
    boolean testSelectionEnabled;

    public String getChannelName() {
        return this.channelName;
    }

    public List<FCChannelDto> getChannels() {
        return this.channels;
    }

    public String getFcProviderId() {
        return this.fcProviderId;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Alias of getFcProviderId; both return fcProviderId.
     */
    public String getProviderId() {
        return this.fcProviderId;
    }

    public String getRegion() {
        return this.region;
    }

    public boolean isTestSelectionEnabled() {
        return this.testSelectionEnabled;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannels(List<FCChannelDto> channels) {
        this.channels = channels;
    }

    public void setFcProviderId(String fcProviderId) {
        this.fcProviderId = fcProviderId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the same field as setFcProviderId, so whichever of the two runs last wins.
     */
    public void setProviderId(String fcProviderId) {
        this.fcProviderId = fcProviderId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setTestSelectionEnabled(boolean testSelectionEnabled) {
        this.testSelectionEnabled = testSelectionEnabled;
    }
}
