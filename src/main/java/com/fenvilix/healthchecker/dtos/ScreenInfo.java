/*
 * Serializable bean describing the display and its settings: brightness value and mode, panel
 * type, manufacturer, resolution, timeout and the stay-on-while-plugged-in setting. All fields are
 * object types, so any of them can be null when it was not captured, and each getter returns
 * exactly what was last set.
 */
package com.fenvilix.healthchecker.dtos;

import java.io.Serializable;

public class ScreenInfo implements Serializable {
    /**
     * The mode and the stay-on setting are kept as text rather than as numbers or flags, so their
     * values take whatever form the producer stored.
     */
    private String screenBrightnessMode;

    private String screenType;

    private String screenManufacturer;

    /**
     * Resolution is one string, not separate width and height values.
     */
    private String screenResolution;

    private String stayOnWhilePluggedIn;

    private Integer screenTimeout;

    private Float screenBrightness;

    public Float getScreenBrightness() {
        return screenBrightness;
    }

    public String getScreenBrightnessMode() {
        return screenBrightnessMode;
    }

    public String getScreenManufacturer() {
        return screenManufacturer;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public Integer getScreenTimeout() {
        return screenTimeout;
    }

    public String getScreenType() {
        return screenType;
    }

    public String getStayOnWhilePluggedIn() {
        return stayOnWhilePluggedIn;
    }

    public void setScreenBrightness(Float screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    public void setScreenBrightnessMode(String screenBrightnessMode) {
        this.screenBrightnessMode = screenBrightnessMode;
    }

    public void setScreenManufacturer(String screenManufacturer) {
        this.screenManufacturer = screenManufacturer;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setScreenTimeout(Integer screenTimeout) {
        this.screenTimeout = screenTimeout;
    }
    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public void setStayOnWhilePluggedIn(String stayOnWhilePluggedIn) {
        this.stayOnWhilePluggedIn = stayOnWhilePluggedIn;
    }
}
