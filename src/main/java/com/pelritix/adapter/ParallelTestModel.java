package com.pelritix.adapter;

/**
 * One row of the assisted check list (AssistedCheckAdapter): a test and its status as in
 * AutomatedReviewTestModel (-2 waiting, -1 running, 1 pass, 0 fail, 2 indeterminate) and, for the
 * volume key test 4004, which keys were pressed (0 none, 1 up, 2 down, 3 both).
 */
public class ParallelTestModel extends AutomatedReviewTestModel {

    private int keyEvent = 0;

    public int getKeyEvent() {
        return keyEvent;
    }

    public void setKeyEvent(int keyEvent) {
        this.keyEvent = keyEvent;
    }
}
