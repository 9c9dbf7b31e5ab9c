/*
 * Holds a discipline's id, name and topic count, and exposes only the id and name.
 */
package com.zalvivan.nmlearningcore.bo;

public class Discipline {
    private int disciplineId;
    private String disciplineName;
    private int disciplineTopicCount;

    public int getDisciplineId() {
        return disciplineId;
    }

    public String getDisciplineName() {
        return disciplineName;
    }
}
