/*
 * Counts processes down from a start value and reports finished once the count reaches zero or
 * below.
 */
package com.ralrelin.medicredits.callbacks;

public class Countdown {

    int remaining;

    public Countdown(int processCount) {
        this.remaining = processCount;
    }

    public void decrement() {
        --remaining;
    }

    public boolean isFinished() {
        return remaining <= 0;
    }
}
