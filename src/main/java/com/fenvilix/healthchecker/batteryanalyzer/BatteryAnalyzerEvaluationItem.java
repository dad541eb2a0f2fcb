/*
 * Serializable holder for one battery evaluation: a pass flag, a date and a health percentage. The
 * date and percentage are kept as strings exactly as set, and being Serializable lets the item
 * travel in Intent or Bundle extras.
 */
package com.fenvilix.healthchecker.batteryanalyzer;

import java.io.Serializable;

public class BatteryAnalyzerEvaluationItem implements Serializable {
    /**
     * Backs isPass and setIsPass; a new item reads as not passed.
     */
    private boolean result;
    private String date;
    private String batteryHealthPercentage;

    public String getBatteryHealthPercentage() {
        return batteryHealthPercentage;
    }

    public String getDate() {
        return date;
    }

    public boolean isPass() {
        return result;
    }

    public void setBatteryHealthPercentage(String battery) {
        this.batteryHealthPercentage = battery;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsPass(boolean isPass) {
        this.result = isPass;
    }
}
