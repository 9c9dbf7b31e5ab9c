// Stand-in for com.facebook.FacebookCallback (Facebook Android SDK).
package com.facebook;

/**
 * Receives the outcome of a Facebook operation.
 *
 * @param <RESULT> the result type
 */
public interface FacebookCallback<RESULT> {

    /** Called when the operation succeeded. */
    void onSuccess(RESULT result);

    /** Called when the operation was cancelled. */
    void onCancel();

    /** Called when the operation failed. */
    void onError(FacebookException error);
}
