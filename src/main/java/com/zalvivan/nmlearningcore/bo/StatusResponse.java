/*
 * Holds one boolean status, read through isStatus, which is false unless it has been set.
 */
package com.zalvivan.nmlearningcore.bo;

public class StatusResponse {
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
