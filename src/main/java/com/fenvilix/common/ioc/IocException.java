package com.fenvilix.common.ioc;

/**
 * Unchecked failure of the Ioc container: an unknown name, an interface or duplicate name being
 * added, or an instance that could not be created.
 */
public class IocException extends RuntimeException {

    public IocException(String message) {
        super(message);
    }

    public IocException(String message, Throwable cause) {
        super(message, cause);
    }
}
