/*
 * Pairs a billing response code with a readable message. A code of 0 counts as success and any
 * other code as failure.
 */
package com.zalvivan.nmlearningcore.iab;

public class IabResult {
    private int responseCode;
    private String message;

    public IabResult(int response, String message) {
        this.responseCode = response;
        // A null or blank message is replaced by the code's description alone; otherwise the
        // description is appended, e.g. "Fail" becomes "Fail (response: <description>)".
        if (message != null && message.trim().length() != 0) {
            this.message = message + " (response: " + IabHelper.getResponseDescription(response) + ")";
        } else {
            this.message = IabHelper.getResponseDescription(response);
        }
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return this.responseCode == 0;
    }

    public boolean isFailure() {
        return !this.isSuccess();
    }

    public String toString() {
        return "IabResult: " + this.getMessage();
    }
}
