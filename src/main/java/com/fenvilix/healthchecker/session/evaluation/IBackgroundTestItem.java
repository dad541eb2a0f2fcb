package com.fenvilix.healthchecker.session.evaluation;

import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.tests.TestCannotRunException;

/**
 * A test that runs without the user (Bluetooth, cell data, sensors, SIM, Wi-Fi) and reports its
 * result through the TestResultBus.
 */
public interface IBackgroundTestItem {

    String getDisplayName();

    TestResultType getResultType();

    boolean isEnabled();

    /**
     * Starts the test.
     *
     * @throws TestCannotRunException when a precondition (permission, radio on) is missing
     */
    void runTest() throws TestCannotRunException;
}
