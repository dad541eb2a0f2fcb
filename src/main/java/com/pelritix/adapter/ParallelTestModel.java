package com.pelritix.adapter;

/**
 * One row of the assisted check list (AssistedCheckAdapter): a test, its status (-2 waiting,
 * -1 running, 1 pass, 0 fail, 2 indeterminate) and, for the volume key test 4004, which keys
 * were pressed (0 none, 1 up, 2 down, 3 both).
 */
public class ParallelTestModel {

    private int testId;
    private String name;
    private int testStatus = -2;
    private int keyEvent = 0;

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

    public int getKeyEvent() {
        return keyEvent;
    }

    public void setKeyEvent(int keyEvent) {
        this.keyEvent = keyEvent;
    }
}
