package com.pelritix.adapter;

/**
 * One row of the automated review list: a test and its status (-2 waiting, -1 running, 1 pass,
 * 0 fail, 2 indeterminate).
 */
public class AutomatedReviewTestModel {

    private int testId;
    private String name;
    private int testStatus = -2;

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
}
