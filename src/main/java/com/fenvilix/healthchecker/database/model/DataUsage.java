package com.fenvilix.healthchecker.database.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One period of network traffic of a type, as DataUsageDao stores it. The bases are the traffic
 * counters when the period began; the totals are filled in when the next reading closes it.
 */
public class DataUsage implements Serializable {
    /**
     * The names are the keys of the usage stats (UsageSummaryManager WIFI_USAGE_STATS,
     * MOBILE_USAGE_STATS).
     */
    public enum Type implements Serializable {
        WIFI,
        CELL
    }

    public long id;
    public Type type;
    public Date startTime;
    public Date endTime;
    public int duration;
    public long totalSent;
    public long totalReceived;
    public Long sentBase = 0L;
    public Long receivedBase = 0L;

    public DataUsage(Type type) {
        this.type = type;
        this.startTime = new Date();
    }
}
