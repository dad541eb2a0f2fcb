/*
 * Holds the per-defect display scores from the neural-network reply. Each value maps a hyphenated
 * JSON key, which cannot be a Java identifier, onto a camel-case field.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NeuralNetResults implements Serializable {

    /**
     * Boxed Integers, so any score whose key is missing stays null. Callers must check for null
     * before unboxing. The meaning and range of the numbers come from the server and are not
     * interpreted here.
     */
    @Expose
    @SerializedName("display-black-ink-spots")
    private Integer displayBlackInkSpots;
    @Expose
    @SerializedName("display-coloured-vertical-lines")
    private Integer displayColouredVerticalLines;
    @Expose
    @SerializedName("display-crack")
    private Integer displayCrack;
    @Expose
    @SerializedName("display-ghost-images")
    private Integer displayGhostImages;
    @Expose
    @SerializedName("display-purple-ink-stain")
    private Integer displayPurpleInkStain;

    public Integer getDisplayBlackInkSpots() {
        return displayBlackInkSpots;
    }

    public Integer getDisplayColouredVerticalLines() {
        return displayColouredVerticalLines;
    }

    public Integer getDisplayCrack() {
        return displayCrack;
    }

    public Integer getDisplayGhostImages() {
        return displayGhostImages;
    }

    public Integer getDisplayPurpleInkStain() {
        return displayPurpleInkStain;
    }

    public void setDisplayBlackInkSpots(Integer displayBlackInkSpots) {
        this.displayBlackInkSpots = displayBlackInkSpots;
    }

    public void setDisplayColouredVerticalLines(Integer displayColouredVerticalLines) {
        this.displayColouredVerticalLines = displayColouredVerticalLines;
    }

    public void setDisplayCrack(Integer displayCrack) {
        this.displayCrack = displayCrack;
    }

    public void setDisplayGhostImages(Integer displayGhostImages) {
        this.displayGhostImages = displayGhostImages;
    }

    public void setDisplayPurpleInkStain(Integer displayPurpleInkStain) {
        this.displayPurpleInkStain = displayPurpleInkStain;
    }
}
