package com.fenvilix.healthchecker.dtos;

/**
 * Unit of CpuInfo.cpuSpeed; the kernel's cpufreq files give kHz.
 */
public enum SpeedUnits {
    KHz
}
