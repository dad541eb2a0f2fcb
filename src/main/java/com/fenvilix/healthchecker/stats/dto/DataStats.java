package com.fenvilix.healthchecker.stats.dto;

/**
 * Bytes sent and received for one traffic type, summed by DataUsageDao.createStats.
 */
public class DataStats {
    public Long sent = null;
    public Long received = null;
}
