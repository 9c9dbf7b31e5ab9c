/*
 * Wraps a string result under the fixed content identifier "PRIVACY".
 */
package com.zalvivan.nmlearningcore.bo;

public class PrivacyContent {

    public static final String ID = "PRIVACY";

    private String result;

    public PrivacyContent(String data) {
        result = data;
    }

    public String getResult() {
        return result;
    }
}
