/*
 * Records the outcome of a course attempt: the task answers, per-learning-object results, time
 * spent, a result state, a percentage, an exam flag and a certificate token. It can be passed
 * through an Android Parcel. learningObjectiveId is marked to stay out of Gson output when the
 * Gson instance honors @Expose.
 */
package com.zalvivan.nmlearningcore.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class CourseResult implements Parcelable {

    /**
     * Possible values for the result field. The constructor does not check that result is one of
     * them.
     */
    public static final String STATE_PERFECT = "perfect";
    public static final String STATE_AVERAGE = "average";
    public static final String STATE_FAILED = "failed";

    private List<TaskAnswer> tasks;

    private List<LearningObjectResult> learningObjectResult;

    private int timeSpent;

    private String result;

    private float percentage;

    private boolean isExam;

    private String certificateToken;

    @Expose(serialize = false)
    private int learningObjectiveId;

    public CourseResult() {

    }

    /**
     * Must read in the same order writeToParcel writes: tasks, learningObjectResult, timeSpent,
     * result, percentage, isExam, certificateToken. learningObjectiveId is not in the parcel, so
     * an unparceled copy holds 0 until setLearningObjectiveId is called.
     */
    private CourseResult(Parcel in) {
        tasks = in.createTypedArrayList(TaskAnswer.CREATOR);
        // readList fills a list that already exists, so a fresh ArrayList is created first, and
        // the LearningObjectResult class loader is used to resolve the elements.
        learningObjectResult = new ArrayList<>();
        in.readList(learningObjectResult, LearningObjectResult.class.getClassLoader());
        timeSpent = in.readInt();
        result = in.readString();
        percentage = in.readFloat();
        // isExam travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        isExam = in.readByte() != 0;
        certificateToken = in.readString();
    }

    public CourseResult(int timeSpent, String result, float percentage, boolean isExam, String certificateToken, int learningObjectiveId, List<TaskAnswer> tasks, List<LearningObjectResult> learningObjectResult) {
        this.tasks = tasks;
        this.learningObjectResult = learningObjectResult;
        this.timeSpent = timeSpent;
        this.result = result;
        this.percentage = percentage;
        this.isExam = isExam;
        this.certificateToken = certificateToken;
        this.learningObjectiveId = learningObjectiveId;
    }

    public List<TaskAnswer> getTasks() {
        return tasks;
    }

    public List<LearningObjectResult> getLearningObjectResult() {
        return learningObjectResult;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public String getResult() {
        return result;
    }

    public float getPercentage() {
        return percentage;
    }

    public boolean isExam() {
        return isExam;
    }

    public String getCertificateToken() {
        return certificateToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(tasks);
        dest.writeList(learningObjectResult);
        dest.writeInt(timeSpent);
        dest.writeString(result);
        dest.writeFloat(percentage);
        dest.writeByte((byte) (isExam ? 1 : 0));
        dest.writeString(certificateToken);
    }

    public static final Creator<CourseResult> CREATOR = new Creator<CourseResult>() {

        @Override
        public CourseResult createFromParcel(Parcel source) {
            return new CourseResult(source);
        }

        @Override
        public CourseResult[] newArray(int size) {
            return new CourseResult[size];
        }
    };

    public int getLearningObjectiveId() {
        return learningObjectiveId;
    }

    public void setLearningObjectiveId(int learningObjectiveId) {
        this.learningObjectiveId = learningObjectiveId;
    }
}
