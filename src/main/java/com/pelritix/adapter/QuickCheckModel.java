package com.pelritix.adapter;

/**
 * One row of the quick check list. testStatus is what the row shows (-2 waiting, -1 running,
 * 1 pass, 0 fail, 2 indeterminate); testState is the screen's own progress marker for the test
 * (0 not started, 1 and 2 set as the test goes on).
 */
public class QuickCheckModel {

    private int testId;
    private String name;
    private int testStatus = -2;
    private int testState = 0;

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(int testStatus) {
        this.testStatus = testStatus;
    }

    public int getTestState() {
        return testState;
    }

    public void setTestState(int testState) {
        this.testState = testState;
    }
}
