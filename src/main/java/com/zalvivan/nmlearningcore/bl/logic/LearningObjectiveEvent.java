/*
 * Immutable value holding one learning objective id, fixed at construction and exposed read-only.
 */
package com.zalvivan.nmlearningcore.bl.logic;

public class LearningObjectiveEvent {
    private final int learningObjectiveId;

    public LearningObjectiveEvent(int learningObjectiveId) {
        this.learningObjectiveId = learningObjectiveId;
    }

    public int getLearningObjectiveId() {
        return learningObjectiveId;
    }
}
