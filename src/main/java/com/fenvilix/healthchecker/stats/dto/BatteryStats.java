package com.fenvilix.healthchecker.stats.dto;

/**
 * Class for the BatteryStats data.
 */
public class BatteryStats {

    /**
     * amount of charges - aka charge count
     */
    public Integer chargeCount = null;

    /**
     * total time the device spent charging
     */
    public Integer totalChargeTime = null;

    /**
     * average time the device was charging
     */
    public Integer avgChargeTime = null;

    /**
     * minimum charge time
     */
    public Integer minChargeTime = null;

    /**
     * maximum charge time
     */
    public Integer maxChargeTime = null;

    /**
     * minimum battery level
     */
    public Integer minLevel = null;

    /**
     * maximum battery level
     */
    public Integer maxLevel = null;

    /**
     * average battery level
     */
    public Integer avgLevel = null;

    /**
     * average change while charging
     */
    public Integer chargeAvgDelta = null;

    /**
     * average change while not charging
     */
    public Integer dischargeAvgDelta = null;

    /**
     * The average capacity based on the battery stats
     */
    public Integer averageCapacity;

    /**
     * Returns a string representation of the object. In general, the
     * {@code toString} method returns a string that
     * "textually represents" this object. The result should
     * be a concise but informative representation that is easy for a
     * person to read.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        // Null fields print as nothing after the equals sign. With only chargeCount set to 3 the
        // output starts "BatteryStats{chargeCount=3, totalChargeTime=, avgChargeTime=, ..." and
        // ends "averageCapacity=}". An unset field therefore looks the same in logs whether or not
        // the source ever reported it. averageCapacity has no explicit initialiser but still
        // starts as null, so it is printed the same way as the others.
        return "BatteryStats{" +
                "chargeCount=" + (chargeCount == null ? "" : chargeCount) +
                ", totalChargeTime=" + (totalChargeTime == null ? "" : totalChargeTime) +
                ", avgChargeTime=" + (avgChargeTime == null ? "" : avgChargeTime) +
                ", minChargeTime=" + (minChargeTime == null ? "" : minChargeTime) +
                ", maxChargeTime=" + (maxChargeTime == null ? "" : maxChargeTime) +
                ", minLevel=" + (minLevel == null ? "" : minLevel) +
                ", maxLevel=" + (maxLevel == null ? "" : maxLevel) +
                ", avgLevel=" + (avgLevel == null ? "" : avgLevel) +
                ", chargeAvgDelta=" + (chargeAvgDelta == null ? "" : chargeAvgDelta) +
                ", dischargeAvgDelta=" + (dischargeAvgDelta == null ? "" : dischargeAvgDelta) +
                ", averageCapacity=" + (averageCapacity == null ? "" : averageCapacity) +
                '}';
    }
}
