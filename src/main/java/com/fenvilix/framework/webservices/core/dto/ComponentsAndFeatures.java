/*
 * Groups five string lists read from the JSON keys Lease, gathering_imei, infogathering,
 * FaultCheck and Diagnostics. Each list stays null when its key is missing, so callers must tell a
 * null list apart from an empty one. The class is Serializable and is nested inside
 * CustomerSettingsDTO as ComponentsAndFeatures.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ComponentsAndFeatures implements Serializable {

    @Expose
    @SerializedName("Lease")
    private List<String> lease = null;

    @Expose
    @SerializedName("gathering_imei")
    private List<String> gatheringImei = null;

    @Expose
    @SerializedName("infogathering")
    private List<String> infogathering = null;

    /**
     * The JSON key FaultCheck maps to faultCheckFields, so renaming the field is safe while the
     * annotation stays. The setter's parameter name does not affect the key.
     */
    @Expose
    @SerializedName("FaultCheck")
    private List<String> faultCheckFields = null;

    @Expose
    @SerializedName("Diagnostics")
    private List<String> diagnostics = null;


    public List<String> getFaultCheckFields() {
        return faultCheckFields;
    }

    public List<String> getGatheringImei() {
        return gatheringImei;
    }

    public List<String> getInfogathering() {
        return infogathering;
    }

    public List<String> getLease() {
        return lease;
    }

    public void setFaultCheckFields(List<String> blanccoFields) {
        this.faultCheckFields = blanccoFields;
    }

    public void setGatheringImei(List<String> gatheringImei) {
        this.gatheringImei = gatheringImei;
    }

    public void setInfogathering(List<String> infogathering) {
        this.infogathering = infogathering;
    }

    public void setLease(List<String> lease) {
        this.lease = lease;
    }
}
