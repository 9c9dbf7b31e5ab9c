// Stand-in for com.facebook.FacebookException (Facebook Android SDK).
package com.facebook;

/**
 * Error raised by the Facebook SDK.
 */
public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** Creates an exception with no message. */
    public FacebookException() {
        super();
    }

    /** Creates an exception with a message. */
    public FacebookException(String message) {
        super(message);
    }

    /** Creates an exception with a message and a cause. */
    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
