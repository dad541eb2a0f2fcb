package com.fenvilix.healthchecker.dtos;

/**
 * Kind of a Hardware entry collected by HardwareCollector.
 */
public enum HardwareType {
    Wifi,
    GPS,
    Bluetooth,
    Radio,
    Sensor
}
