/*
 * Serializable bean for a memory snapshot: total size, available amount, a low-memory flag and a
 * low-memory threshold.
 */
package com.fenvilix.healthchecker.dtos;

import java.io.Serializable;

public class RamInfo implements Serializable {
    /**
     * Every field is boxed and starts null, so unboxing one that was never set throws
     * NullPointerException.
     */
    private Long size;

    private Long available;

    private Boolean lowMemory;

    private Long lowMemThreshold;

    public Long getAvailable() {
        return available;
    }

    public Long getLowMemThreshold() {
        return lowMemThreshold;
    }

    public Boolean getLowMemory() {
        return lowMemory;
    }

    public Long getSize() {
        return size;
    }

    public void setAvailable(Long available) {
        this.available = available;
    }

    public void setLowMemThreshold(Long lowMemThreshold) {
        this.lowMemThreshold = lowMemThreshold;
    }

    public void setLowMemory(Boolean lowMemory) {
        this.lowMemory = lowMemory;
    }

    public void setSize(Long size) {
        this.size = size;
    }
}
