/*
 * A RuntimeException that carries either a message or a wrapped cause, and nothing else.
 */
package com.zalvivan.nmlearningcore.backend.database;

/**
 * Unchecked, so it can leave methods that declare no throws (getInstance, onCreate).
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    /**
     * Throwable builds this exception's message from the cause's toString.
     */
    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
