package com.fenvilix.framework.webservices.retrofit.exceptions;

import java.io.IOException;

/**
 * Thrown when a request needs the user's keys and there are none, or they have expired.
 */
public class SignInRequiredException extends IOException {

    public SignInRequiredException(String message) {
        super(message);
    }
}
