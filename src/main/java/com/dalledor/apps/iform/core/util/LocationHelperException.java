package com.dalledor.apps.iform.core.util;

/**
 * Checked exception: callers must catch it or declare it.
 */
@SuppressWarnings("unused")
public class LocationHelperException extends Exception {
    /**
     * Constructs new LocationHelperException with no detail message.
     */
    public LocationHelperException() {
    }

    /**
     * Constructs new LocationHelperException with detail message and cause.
     *
     * @param message the detail message
     * @param cause   optional cause
     */
    public LocationHelperException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs new LocationHelperException with detail message.
     *
     * @param message the detail message
     */
    public LocationHelperException(String message) {
        super(message);
    }

    /**
     * Constructs new LocationHelperException with cause.
     *
     * @param cause optional cause
     */
    public LocationHelperException(Throwable cause) {
        super(cause);
    }
}
