/*
 * Wraps a chance id as a request value.
 */
package com.zalvivan.nmlearningcore.bo;

public class RetryChance {
    private int chanceId;

    public RetryChance(int chanceId) {
        this.chanceId = chanceId;
    }
}
