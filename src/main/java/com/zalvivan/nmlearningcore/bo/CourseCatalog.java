/*
 * Groups lists of courses, disciplines and topics. With no constructor or setters, the lists stay
 * null unless something such as deserialization fills the fields.
 */
package com.zalvivan.nmlearningcore.bo;

import java.util.List;

public class CourseCatalog {
    private List<Course> course;
    private List<Discipline> discipline;
    private List<Topic> topic;

    public List<Course> getCourse() {
        return course;
    }

    public List<Topic> getTopic() {
        return topic;
    }

    public List<Discipline> getDiscipline() {
        return discipline;
    }
}
