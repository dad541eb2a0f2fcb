/*
 * Declares a single no-argument callback method for implementers, with no state.
 */
package com.pelritix.util;

public interface FrequencyRecordingTaskComplete {
    void frequencyrecordingcomplete();
}
