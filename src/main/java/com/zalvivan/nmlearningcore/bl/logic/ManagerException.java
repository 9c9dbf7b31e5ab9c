/*
 * Unchecked exception with only a message, so methods can throw it without declaring it.
 */
package com.zalvivan.nmlearningcore.bl.logic;

public class ManagerException extends RuntimeException {
    public ManagerException(String message) {
        super(message);
    }
}
