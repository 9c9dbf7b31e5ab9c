/*
 * Holds one review of a course: the reviewer's name, a float average rate and a comment.
 */
package com.zalvivan.nmlearningcore.bo;

public class CourseReview {
    private String userName;
    private float courseAvgRate;
    private String userComment;

    /**
     * Leaves the name and comment null and the rate 0.0.
     */
    public CourseReview() {

    }

    public CourseReview(String userName, float courseAvgRate, String userComment) {
        this.userName = userName;
        this.courseAvgRate = courseAvgRate;
        this.userComment = userComment;
    }

    public String getUserName() {
        return userName;
    }

    public float getCourseAvgRate() {
        return courseAvgRate;
    }

    public String getUserComment() {
        return userComment;
    }
}
