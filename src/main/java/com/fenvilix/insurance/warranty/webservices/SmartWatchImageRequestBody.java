/*
 * Holds the PIN, the capture date as a long and the image file for one smartwatch image upload.
 * The values are set once in the constructor and read by the upload call, which sends the date as
 * its DateTaken part.
 */
package com.fenvilix.insurance.warranty.webservices;

import java.io.File;
import java.io.Serializable;

public class SmartWatchImageRequestBody implements Serializable {
    protected String pin;
    protected long smartWatchImageDate;
    protected File smartWatchImage;

    public SmartWatchImageRequestBody(String pin, long smartWatchImageDate, File smartWatchImage) {
        this.pin = pin;
        this.smartWatchImageDate = smartWatchImageDate;
        this.smartWatchImage = smartWatchImage;
    }

    public String getPin() {
        return pin;
    }

    public long getSmartWatchImageDate() {
        return smartWatchImageDate;
    }

    public File getSmartwatchImage() {
        return smartWatchImage;
    }
}
