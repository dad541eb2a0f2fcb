/*
 * Lists the feature areas settings can be configured for, with a case-insensitive check of whether
 * a string names one of them, e.g. exists("antitheft") is true.
 */
package com.fenvilix.common.state.enums;

public enum ConfigFeature {
    Antitheft,
    Parental,
    Malware,
    DataBackup,
    DataTransfer,
    Fraud,
    TradeIn,
    MessageCenter,
    Diagnostics,
    DeviceHealth,
    Recommendations,
    FaultCheck,
    TechChecker,
    WifiOffload,
    Validation,
    MyAccount,
    Insurance,
    PreSalesInsurance,
    Core,
    diagnostics_lib_demo,
    AutoCapture,
    BatteryAnalyzer,
    Lease;

    /**
     * values() builds a new array on every call, so it is cached once here for exists to scan.
     */
    static ConfigFeature[] values = values();

    public static boolean exists(String configfeature){
        for (ConfigFeature configFeature: values){
            if(configFeature.toString().equalsIgnoreCase(configfeature))
                return true;
        }
        return false;
    }
}
