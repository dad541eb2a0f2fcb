/*
 * Plain holder for a list of battery-current samples, their unit string and a validity flag;
 * nothing here computes or checks the values.
 */
package com.pelritix.communicator;

import java.util.List;

public class FuelGuage {

    /**
     * Fields are public as well as wrapped by accessors, so callers can change them directly.
     */
    public List<Integer>  batteryCurrent;
    public boolean isValidGuage;
    public String currentUnit;

    public List<Integer> getBatteryCurrent() {
        return batteryCurrent;
    }

    public void setBatteryCurrent(List<Integer> batteryCurrent) {
        this.batteryCurrent = batteryCurrent;
    }

    public boolean isValidGuage() {
        return isValidGuage;
    }

    public void setValidGuage(boolean validGuage) {
        isValidGuage = validGuage;
    }

    public String getCurrentUnit() {
        return currentUnit;
    }

    public void setCurrentUnit(String currentUnit) {
        this.currentUnit = currentUnit;
    }
}
