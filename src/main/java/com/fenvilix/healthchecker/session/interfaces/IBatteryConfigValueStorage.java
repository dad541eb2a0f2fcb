package com.fenvilix.healthchecker.session.interfaces;

/**
 * Where a journey keeps the battery drain test's thresholds from its test config.
 */
public interface IBatteryConfigValueStorage {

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
