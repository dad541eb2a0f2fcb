package com.fenvilix.healthchecker.stats.dto;

/**
 * Count and durations (seconds) of one event type and state, from EventDao.createStats.
 */
public class EventStats {
    public Integer count = null;
    public Integer total = null;
    public Integer min = null;
    public Integer max = null;
    public Integer avg = null;
}
