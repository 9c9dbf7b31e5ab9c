/*
 * Wraps an integer time spent, set once in the constructor.
 */
package com.zalvivan.nmlearningcore.bo;

public class StudyTime {
    private int timeSpent;

    public StudyTime(int timeSpent) {
        this.timeSpent = timeSpent;
    }
}
