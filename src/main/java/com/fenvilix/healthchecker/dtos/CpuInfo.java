/*
 * Serializable bean for processor details: core count, clock speed with its unit, and a type
 * string.
 */
package com.fenvilix.healthchecker.dtos;

import java.io.Serializable;

public class CpuInfo implements Serializable {
    private int numOfCores;

    /**
     * Boxed so the speed can be absent as null, unlike numOfCores, which defaults to 0. The number
     * means nothing without speedUnit.
     */
    private Long cpuSpeed;

    private SpeedUnits speedUnit;

    private String cpuType;

    public Long getCpuSpeed() {
        return cpuSpeed;
    }

    public String getCpuType() {
        return cpuType;
    }

    public int getNumOfCores() {
        return numOfCores;
    }

    public SpeedUnits getSpeedUnit() {
        return speedUnit;
    }

    public void setCpuSpeed(Long cpuSpeed) {
        this.cpuSpeed = cpuSpeed;
    }

    public void setCpuType(String cpuType) {
        this.cpuType = cpuType;
    }

    public void setNumOfCores(int numOfCores) {
        this.numOfCores = numOfCores;
    }

    public void setSpeedUnit(SpeedUnits speedUnit) {
        this.speedUnit = speedUnit;
    }
}
