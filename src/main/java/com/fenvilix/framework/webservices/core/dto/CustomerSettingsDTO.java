/*
 * Customer-level settings read from JSON. These include server, ping and diagnostics URLs, a ping
 * interval, phone numbers, a temperature unit, component names, intro cards, a password policy,
 * flags, messages and a ports string. It also nests a ComponentsAndFeatures and a
 * RegistrationConfigDTO. Fields are package-private, and one is protected, so classes in this
 * package can read them without the accessors. All values pass through unchanged, and nothing is
 * checked here.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CustomerSettingsDTO implements Serializable {

    @Expose
    @SerializedName("ServerUrl")
    String serverUrl;
    @Expose
    @SerializedName("PingUrl")
    String pingUrl;
    @Expose
    @SerializedName("DiagnosticsUrl")
    String diagnosticsUrl;
    /**
     * Stays 0 when PingInterval is absent. Its unit is not fixed here.
     */
    @Expose
    @SerializedName("PingInterval")
    int pingInterval;
    @Expose
    @SerializedName("ServerSMSNo")
    String serverSmsNo;
    @Expose
    @SerializedName("CallCentreNo")
    String callCentreNo;
    @Expose
    @SerializedName("TemperatureUnit")
    String temperatureUnit;
    /**
     * A plain list of component names. The richer per-component lists live in
     * componentsAndFeatures.
     */
    @Expose
    @SerializedName("Components")
    List<String> components;
    /**
     * Serializing this object with Java serialization also writes this nested object, which
     * implements Serializable. The same holds for registrationConfigDTO, whose class must be
     * Serializable for that to succeed.
     */
    @Expose
    @SerializedName("ComponentsAndFeatures")
    ComponentsAndFeatures componentsAndFeatures;
    @Expose
    @SerializedName("IntroCards")
    List<String> introCards;
    @Expose
    @SerializedName("Registration")
    RegistrationConfigDTO registrationConfigDTO;
    /**
     * Protected, so subclasses in other packages can read it. The policy text is stored as given.
     */
    @Expose
    @SerializedName("PasswordPolicy")
    protected String passwordPolicy;
    /**
     * False when GatherAgentId is missing, since a primitive boolean cannot be null.
     */
    @Expose
    @SerializedName("GatherAgentId")
    boolean gatherAgentId;
    @Expose
    @SerializedName("HoneyTrapMessages")
    List<String> honeyTrapMsgs;
    /**
     * A single string holding all ports. Any splitting or parsing happens outside this class.
     */
    @Expose
    @SerializedName("CtxPorts")
    String ctxPorts;

    public String getCallCentreNo() {
        return callCentreNo;
    }

    public List<String> getComponents() {
        return components;
    }

    public ComponentsAndFeatures getComponentsAndFeatures() {
        return componentsAndFeatures;
    }

    public String getCtxPorts() {
        return ctxPorts;
    }

    public String getDiagnosticsUrl() {
        return diagnosticsUrl;
    }

    public List<String> getHoneyTrapMsgs() {
        return honeyTrapMsgs;
    }

    public List<String> getIntroCards() {
        return introCards;
    }

    public String getPasswordPolicy() {
        return passwordPolicy;
    }

    public int getPingInterval() {
        return pingInterval;
    }

    public String getPingUrl() {
        return pingUrl;
    }

    public RegistrationConfigDTO getRegistrationConfigDTO() {
        return registrationConfigDTO;
    }

    public String getServerSmsNo() {
        return serverSmsNo;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public boolean isGatherAgentId() {
        return gatherAgentId;
    }

    public void setCallCentreNo(String callCentreNo) {
        this.callCentreNo = callCentreNo;
    }

    public void setComponents(List<String> components) {
        this.components = components;
    }

    public void setComponentsAndFeatures(ComponentsAndFeatures componentsAndFeatures) {
        this.componentsAndFeatures = componentsAndFeatures;
    }

    public void setDiagnosticsUrl(String diagnosticsUrl) {
        this.diagnosticsUrl = diagnosticsUrl;
    }

    public void setGatherAgentId(boolean gatherAgentId) {
        this.gatherAgentId = gatherAgentId;
    }

    public void setHoneyTrapMsgs(List<String> honeyTrapMsgs) {
        this.honeyTrapMsgs = honeyTrapMsgs;
    }

    public void setIntroCards(List<String> introCards) {
        this.introCards = introCards;
    }

    public void setPasswordPolicy(String passwordPolicy) {
        this.passwordPolicy = passwordPolicy;
    }

    public void setPingInterval(int pingInterval) {
        this.pingInterval = pingInterval;
    }

    public void setPingUrl(String pingUrl) {
        this.pingUrl = pingUrl;
    }

    public void setRegistrationConfigDTO(RegistrationConfigDTO registrationConfigDTO) {
        this.registrationConfigDTO = registrationConfigDTO;
    }

    public void setServerSmsNo(String serverSmsNo) {
        this.serverSmsNo = serverSmsNo;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }
}
