package com.pelritix.adapter;

/**
 * One row of the quick check list. testStatus (from AutomatedReviewTestModel) is what the row
 * shows (-2 waiting, -1 running, 1 pass, 0 fail, 2 indeterminate); testState is the screen's own
 * progress marker for the test (0 not started, 1 and 2 set as the test goes on).
 */
public class QuickCheckModel extends AutomatedReviewTestModel {

    private int testState = 0;

    public int getTestState() {
        return testState;
    }

    public void setTestState(int testState) {
        this.testState = testState;
    }
}
