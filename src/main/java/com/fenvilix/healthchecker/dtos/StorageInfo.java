/*
 * Serializable bean for one storage reading: total and used byte counts, a type label and the time
 * the reading was taken.
 */
package com.fenvilix.healthchecker.dtos;

import java.io.Serializable;
import java.util.Date;

public class StorageInfo implements Serializable {
    private Long sizeBytes;

    private Long usedBytes;

    /**
     * Date is mutable and the accessors pass the same instance, so a caller that changes it alters
     * this reading.
     */
    private Date timeStamp;

    private String type;

    public Long getSizeBytes() {
        return sizeBytes;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public String getType() {
        return type;
    }

    public Long getUsedBytes() {
        return usedBytes;
    }

    public void setSizeBytes(Long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsedBytes(Long usedBytes) {
        this.usedBytes = usedBytes;
    }
}
