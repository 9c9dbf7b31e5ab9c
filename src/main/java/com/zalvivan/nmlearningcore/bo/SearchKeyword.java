/*
 * Wraps one search keyword string, set once in the constructor.
 */
package com.zalvivan.nmlearningcore.bo;

public class SearchKeyword {
    private String keyword;

    public SearchKeyword(String keyword) {
        this.keyword = keyword;
    }
}
