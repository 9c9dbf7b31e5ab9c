/*
 * Wraps a string result under the fixed content identifier "FAQ".
 */
package com.zalvivan.nmlearningcore.bo;

public class FaqContent {

    public static final String ID = "FAQ";

    private String result;

    public FaqContent(String data) {
        result = data;
    }

    public String getResult() {
        return result;
    }
}
