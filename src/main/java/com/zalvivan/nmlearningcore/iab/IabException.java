/*
 * Wraps an IabResult in a checked exception so billing failures carry their response code. Every
 * constructor ends in the (IabResult, Exception) one, which uses the result's message as the
 * exception message.
 */
package com.zalvivan.nmlearningcore.iab;

public class IabException extends Exception {
    private IabResult result;

    public IabException(IabResult result) {
        this(result, (Exception) null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult result, Exception cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getResult() {
        return this.result;
    }
}
