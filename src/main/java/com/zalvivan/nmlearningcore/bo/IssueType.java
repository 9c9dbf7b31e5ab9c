/*
 * Lists issue categories, each tied to a fixed colour-name key that getKey returns.
 */
package com.zalvivan.nmlearningcore.bo;

public enum IssueType {
    ISSUE_FINANCIAL("green"),
    ISSUE_CONTENT("blue"),
    ISSUE_QUALITY("red"),
    ISSUE_SUGGESTION("yellow"),
    ISSUE_LOGIN("purple");

    private String key;

    IssueType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
