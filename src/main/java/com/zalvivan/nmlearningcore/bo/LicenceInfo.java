/*
 * Describes a licence by its number, state, type, expiration and whether it is national. All five
 * fields are set in the constructor, and there are no getters.
 */
package com.zalvivan.nmlearningcore.bo;

public class LicenceInfo {
    private String licenceNumber;
    private int licenceState;
    private int licenceType;
    private long licenceExpiration;
    private boolean national;

    public LicenceInfo(String licenceNumber, int licenceState, int licenceType, long licenceExpiration, boolean national) {
        this.licenceNumber = licenceNumber;
        this.licenceState = licenceState;
        this.licenceType = licenceType;
        this.licenceExpiration = licenceExpiration;
        this.national = national;
    }
}
