/*
 * Serializable bean naming one hardware component by its HardwareType category, its type text and
 * its manufacturer.
 */
package com.fenvilix.healthchecker.dtos;

import java.io.Serializable;

public class Hardware implements Serializable {
    /**
     * Free text kept separate from the hardwareType enum, and each of the two is set through its
     * own setter.
     */
    private String type;

    private String manufacturer;

    private HardwareType hardwareType;

    public HardwareType getHardwareType() {
        return hardwareType;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getType() {
        return type;
    }

    public void setHardwareType(HardwareType hardwareType) {
        this.hardwareType = hardwareType;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setType(String type) {
        this.type = type;
    }
}
