package com.fenvilix.healthchecker.stats.dto;

/**
 * Minimum, maximum and average of the process samples, from ProcessDao.createStats.
 */
public class ProcessStats {
    public Integer minProcesses = null;
    public Integer maxProcesses = null;
    public Integer avgProcesses = null;
    public Long minMemory = null;
    public Long maxMemory = null;
    public Long avgMemory = null;
}
