package com.fenvilix.healthchecker.session.evaluation.tests;

/**
 * A background test could not start; the message says which precondition is missing.
 */
public class TestCannotRunException extends Exception {

    public TestCannotRunException(String message) {
        super(message);
    }
}
