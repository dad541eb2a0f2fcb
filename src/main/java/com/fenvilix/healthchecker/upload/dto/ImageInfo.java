/*
 * Holds per-defect flags and a result image for a screen image analysis, read from JSON by Gson.
 * Getters return the boxed flags as stored.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    @SerializedName("Cracked")
    private Boolean hasCracks = Boolean.FALSE;

    /**
     * Field initialisers run in textual order, so each flag copies the one above. All six
     * therefore start as FALSE unless JSON supplies a value.
     */
    @SerializedName("PurpleInkStain")
    private Boolean hasPurpleInkStain = hasCracks;

    @SerializedName("GhostImages")
    private Boolean hasGhostImages = hasPurpleInkStain;

    @SerializedName("ColouredVerticalLines")
    private Boolean hasColoredVerticalLines = hasGhostImages;

    @SerializedName("BlackInkSpots")
    private Boolean hasBlackInkSpots = hasColoredVerticalLines;

    @SerializedName("LcdStar")
    private Boolean hasLCDStarStar = hasBlackInkSpots;

    /**
     * Package-private with no accessor for writing, so it is set only by deserialisation or
     * same-package code.
     */
    @SerializedName("ResultImage")
    byte[] bytesImage;

    public byte[] getBytesImage() {
        return bytesImage;
    }

    public Boolean hasBlackInkSpots() {
        return hasBlackInkSpots;
    }

    public Boolean hasColoredVerticalLines() {
        return hasColoredVerticalLines;
    }

    public Boolean hasGhostImages() {
        return hasGhostImages;
    }

    public Boolean hasLCDStarStar() {
        return hasLCDStarStar;
    }

    public Boolean hasPurpleInkStain() {
        return hasPurpleInkStain;
    }

    public Boolean isCracked() {
        return hasCracks;
    }
}
