/*
 * Gathers the device check results and questionnaire answers that are serialised as one JSON
 * payload. Most hardware results are public fields that callers fill in directly. The chosen
 * answers are held in a lazily created set of `CompletedAnswer`, which allows one entry per
 * question id. The provider id and device colour go through accessors.
 */
package com.fenvilix.healthchecker.upload.dto;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class DeviceTradeInfo implements Serializable {
    /**
     * Fixed so that Java-serialised instances stay readable while the class shape is compatible.
     */
    private static final long serialVersionUID = 1192840506838893542L;

    @SerializedName("Accelerometer")
    public Boolean accelerometer;

    /**
     * Because `CompletedAnswer` equality is by question id, adding a second answer for the same
     * question leaves the first one in place.
     */
    @SerializedName("ModifierAnswers")
    private Set<CompletedAnswer> answers;

    @SerializedName("BatteryChargeBroken")
    public String batteryChargeBroken;

    @SerializedName("BatteryCondition")
    public String batteryCondition;

    @SerializedName("BatteryHoldingCharge")
    public String batteryHoldingCharge;

    @SerializedName("BatteryHoldingCharge_Override")
    public String batteryHoldingCharge_Override;

    @SerializedName("ButtonsCondition")
    public String buttonsCondition;

    @SerializedName("CasingCondition")
    public String casingCondition;

    @SerializedName("CellDataBroken")
    public String cellDataBroken;

    @SerializedName("CompletedQuestionnaire")
    public CompletedQuestionnaire completedQuestionnaire;

    @SerializedName("DisplayCondition")
    public String displayCondition;

    @SerializedName("Gyroscope")
    public Boolean gyroscope;

    @SerializedName("HomeButton")
    public String homeButton;

    @SerializedName("Imei")
    public String imei;

    @SerializedName("LcdBroken")
    public String lcdBroken;

    @SerializedName("Magnetometer")
    public Boolean magnetometer;

    @SerializedName("MuteButton")
    public String muteButton;

    @SerializedName("PowerButton")
    public String powerButton;

    @SerializedName("Pid")
    private String providerId;

    @SerializedName("ScreenCracked")
    public String screenCracked;

    @SerializedName("VolumeDownButton")
    public String volumeDownButton;

    @SerializedName("VolumeUpButton")
    public String volumeUpButton;

    @SerializedName("WifiBroken")
    public String wifiBroken;

    @SerializedName("DeviceColour")
    private String deviceColour = "";

    /**
     * Creates the set on first access with a double null check. The lock is taken on the
     * `CompletedQuestionnaire` class object, which is shared with any other code locking that
     * class. Callers can add to the returned set directly.
     */
    public Set<CompletedAnswer> getAnswers() {
        if (answers == null) {
            synchronized(CompletedQuestionnaire.class) {
                if (answers == null) {
                    answers = new HashSet<CompletedAnswer>();
                }
            }
        }

        return answers;
    }

    public String getDeviceColour() {
        return deviceColour;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setAnswers(Set<CompletedAnswer> answers) {
        this.answers = answers;
    }

    public void setDeviceColour(String deviceColour) {
        this.deviceColour = deviceColour;
    }

    public void setProviderId(String providerId) {
        // A null or empty id is ignored, so the previous value is kept. For example, calling
        // `setProviderId("")` after `setProviderId("p1")` still leaves "p1".
        if (TextUtils.isEmpty(providerId)) {
            return;
        }

        this.providerId = providerId;
    }
}
