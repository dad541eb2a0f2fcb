package com.fenvilix.healthchecker.ui.plays;

/**
 * Exceptions of the test plays.
 */
public class Exceptions {

    /**
     * A test or intro play cannot be built: the app is not activated or the test is not enabled.
     */
    public static class NotAvailableException extends Exception {

        public NotAvailableException(String message) {
            super(message);
        }
    }
}
