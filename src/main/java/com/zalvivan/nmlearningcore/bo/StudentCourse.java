/*
 * Holds a student's course chance id, group id, retries left and group name, with getters for all
 * of them except the group id.
 */
package com.zalvivan.nmlearningcore.bo;

public class StudentCourse {
    private int studentCourseChanceId;
    private int studentGroupId;
    private int retriesLeft;
    private String studentGroupName;

    public int getStudentCourseChanceId() {
        return studentCourseChanceId;
    }

    public int getRetriesLeft() {
        return retriesLeft;
    }

    public String getStudentGroupName() {
        return studentGroupName;
    }
}
