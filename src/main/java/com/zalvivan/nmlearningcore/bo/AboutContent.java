/*
 * Wraps the about text as one string, with ID as a fixed key for it.
 */
package com.zalvivan.nmlearningcore.bo;

public class AboutContent {

    public final static String ID = "ABOUT";

    private String result;

    public AboutContent(String data) {
        result = data;
    }

    public String getResult() {
        return result;
    }
}
