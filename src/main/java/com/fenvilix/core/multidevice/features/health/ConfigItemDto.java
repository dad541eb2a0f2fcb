package com.fenvilix.core.multidevice.features.health;

/**
 * One row of the configuration screen: what it is and its value.
 */
public class ConfigItemDto {

    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
