/*
 * Carries three integer scores for content, presentation and effectiveness, plus a free-text
 * comment. All are set in the constructor, and there are no getters.
 */
package com.zalvivan.nmlearningcore.bo;

public class Evaluation {
    private int content;
    private int presentation;
    private int effectiveness;
    private String comment;

    public Evaluation(int content, int presentation, int effectiveness, String comment) {
        this.content = content;
        this.presentation = presentation;
        this.effectiveness = effectiveness;
        this.comment = comment;
    }
}
