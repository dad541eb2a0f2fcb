/*
 * Serializable holder for a Bluetooth and a Wi-Fi MAC address string, each read and written
 * through plain accessors.
 */
package com.fenvilix.healthchecker.dtos;

import java.io.Serializable;

public class MacAddress implements Serializable {
    private String bluetooth;

    private String Wifi;

    public String getBluetooth() {
        return bluetooth;
    }

    public String getWifi() {
        return Wifi;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setWifi(String wifi) {
        Wifi = wifi;
    }
}
