package com.fenvilix.healthchecker.database.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One sample of the running services and the memory they use, as ProcessDao stores it.
 */
public class ProcessReading implements Serializable {
    public long id;
    public Date timeStamp;
    public int processCount;
    /**
     * Total PSS in kB; null until the first service has been measured.
     */
    public Long memory;
}
