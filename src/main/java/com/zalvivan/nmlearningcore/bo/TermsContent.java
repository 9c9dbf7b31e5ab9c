/*
 * Wraps the terms text as one string, with ID as a fixed key for it.
 */
package com.zalvivan.nmlearningcore.bo;

public class TermsContent {

    public final static String ID = "TERMS";

    private String result;

    public TermsContent(String data) {
        result = data;
    }

    public String getResult() {
        return result;
    }
}
