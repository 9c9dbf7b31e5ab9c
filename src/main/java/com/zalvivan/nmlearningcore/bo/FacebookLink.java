/*
 * Holds a single boolean flag named facebookToken, set once in the constructor.
 */
package com.zalvivan.nmlearningcore.bo;

public class FacebookLink {
    private boolean facebookToken;

    public FacebookLink(boolean facebookToken) {
        this.facebookToken = facebookToken;
    }
}
