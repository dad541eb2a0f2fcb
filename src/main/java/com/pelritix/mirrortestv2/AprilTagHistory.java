package com.pelritix.mirrortestv2;

import apriltag.AprilTagData;

import java.util.LinkedList;
import java.util.List;

/*
 * Class used to store data describing the state of the apriltags inside a camera frame.
 *
 * */

public class AprilTagHistory {

    private int tagsOnScreenCount = 0;


    // How many frames may be stored
    private final int maxFrameCount = 5;

    private List<AprilTagData> aprilTagDataList = new LinkedList<>();

    public AprilTagHistory(int tagsOnScreenCount) {
        this.tagsOnScreenCount = tagsOnScreenCount;
    }

    // Replaces the stored tags with the ones of the latest detection.
    public void add(AprilTagData[] aprilTagDataToAdd) {

        // Clearing first keeps only the latest detection. An empty array leaves the list empty. A
        // null array throws after the clear, which also leaves the list empty.
        aprilTagDataList.clear();

        for(AprilTagData aprilTagData : aprilTagDataToAdd) {
            aprilTagDataList.add(aprilTagData);
        }
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this history.
     */
    public List<AprilTagData> getAprilTagDataList() {
        return this.aprilTagDataList;
    }


    private void replaceOldFrames(AprilTagData[] frameToAdd) {
    }
}
