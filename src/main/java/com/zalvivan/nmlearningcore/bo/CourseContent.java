/*
 * Bundles a course with its learning objects and their videos, all passed in together through the
 * constructor.
 */
package com.zalvivan.nmlearningcore.bo;

import java.util.List;

public class CourseContent {
    private Course course;
    private List<LearningObject> learningObjects;
    private List<LearningObjectVideo> videos;

    public CourseContent(Course course, List<LearningObject> learningObjects, List<LearningObjectVideo> videos) {
        this.course = course;
        this.learningObjects = learningObjects;
        this.videos = videos;
    }

    public Course getCourse() {
        return course;
    }

    /**
     * Only the course can be replaced after construction; the two lists keep the references given
     * to the constructor.
     */
    public void setCourse(Course course) {
        this.course = course;
    }

    public List<LearningObject> getLearningObjects() {
        return learningObjects;
    }

    public List<LearningObjectVideo> getVideos() {
        return videos;
    }
}
