package com.fenvilix.healthchecker.session.interfaces;

/**
 * Where a journey keeps the battery tests' thresholds from its test config.
 */
public interface IBatteryConfigValueStorage {

    /**
     * Battery level, in percent, below which the battery status counts as poor.
     */
    int getBatteryPercentageCutoff();

    /**
     * Highest battery temperature the battery status test accepts.
     */
    int getBatteryTempUpperLimit();

    /**
     * Uptime the battery status test needs before it judges the battery.
     */
    int getBatteryUptimeCutoff();

    /**
     * Largest allowed drop of the battery level, in percent, over the drain time.
     */
    int getDrainDropPercent();

    /**
     * How long the drain test runs, in seconds.
     */
    int getDrainTimeSeconds();

    /**
     * The battery level the test may start at, at most, in percent.
     */
    int getMaxStartLevelPercent();

    /**
     * The battery level the test needs to start, at least, in percent.
     */
    int getMinStartLevelPercent();
}
