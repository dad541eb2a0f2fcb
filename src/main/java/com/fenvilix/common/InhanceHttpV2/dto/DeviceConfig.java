/*
 * Holds optional device-protection and communication settings and renders them as a Config XML
 * string. Fields are boxed so that null means "not set": getXml writes an element only for fields
 * whose setter was called. Enabled flags are written as the separator constant and disabled ones
 * as "off". A Communication block is added only when transactional or marketing was set.
 */
package com.fenvilix.common.InhanceHttpV2.dto;

import android.text.TextUtils;

public class DeviceConfig {

    /**
     * The same constant serves as the text for enabled flags and as the split pattern for
     * internationalLock.
     */
    private static final String separator = "";

    Boolean autoLock;
    String internationalLock;
    Boolean location;

    Integer interval;
    Boolean marketing;
    Boolean offlineLock;

    String pin;
    Boolean roamingLock;
    Boolean simLock;

    Boolean transactional;

    /**
     * The interval is stored with the flag because getXml writes it as the Interval attribute of
     * the Autolock element; the two can only be set together.
     */
    public void setAutoLock(boolean autoLock, int interval) {
        this.autoLock = autoLock;
        this.interval = interval;
    }

    public void setInternationalLock(String internationalLock) {
        this.internationalLock = internationalLock;
    }

    /**
     * Unlike most setters, location and simLock take a Boolean, so passing null clears the value
     * and drops its element from the XML.
     */
    public void setLocation(Boolean location) {
        this.location = location;
    }

    public void setMarketing(boolean marketing) {
        this.marketing = marketing;
    }

    public void setOfflineLock(boolean offlineLock) {
        this.offlineLock = offlineLock;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setRoamingLock(boolean roamingLock) {
        this.roamingLock = roamingLock;
    }

    public void setSimLock(Boolean simLock) {
        this.simLock = simLock;
    }

    public void setTransactional(boolean transactional) {
        this.transactional = transactional;
    }

    public String getXml() {

        StringBuilder xml = new StringBuilder();

        xml.append("<Config>");

        // The Settings element is always written, even when every field inside it is null, giving
        // an empty Settings pair.
        xml.append("<Settings>");

        if (!TextUtils.isEmpty(pin)) {
            xml.append("<Pin>" + TextUtils.htmlEncode(pin) + "</Pin>");
        }

        if (roamingLock != null) {
            xml.append("<RoamingLock>" + (roamingLock ? separator : "off") + "</RoamingLock>");
        }
        if (simLock != null) {
            xml.append("<SimLock>" + (simLock ? separator : "off") + "</SimLock>");
        }
        if (offlineLock != null) {
            xml.append("<OfflineLock>" + (offlineLock ? separator : "off") + "</OfflineLock>");
        }
        if (autoLock != null) {
            xml.append("<Autolock Interval = \"" + interval + "\">" + (autoLock ? separator : "off") + "</Autolock>");
        }

        // Each piece from splitting on the separator becomes an escaped Prefix element inside
        // CountryPrefix.
        if (internationalLock != null) {

            xml.append("<CountryPrefix>");

            for (String item : internationalLock.split(separator)) {
                xml.append("<Prefix>" + TextUtils.htmlEncode(item) + "</Prefix>");
            }

            xml.append("</CountryPrefix>");
        }

        if (location != null) {
            xml.append("<Location>" + (location ? separator : "off") + "</Location>");
        }

        xml.append("</Settings>");

        // Either flag on its own is enough; for example, calling only setMarketing(false) gives a
        // Communication/Settings block holding just a Marketing element with the text off.
        if (transactional != null || marketing != null) {

            xml.append("<Communication>");

            xml.append("<Settings>");

            if (transactional != null) {
                xml.append("<Transactional>" + (transactional ? separator : "off") + "</Transactional>");
            }

            if (marketing != null) {
                xml.append("<Marketing>" + (marketing ? separator : "off") + "</Marketing>");
            }

            xml.append("</Settings>");

            xml.append("</Communication>");

        }

        xml.append("</Config>");

        return xml.toString();
    }

}
