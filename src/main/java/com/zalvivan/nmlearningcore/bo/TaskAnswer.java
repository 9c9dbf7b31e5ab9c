/*
 * Holds the answer ids a student chose for one task, plus whether that choice was correct. It can
 * go through an Android Parcel, and it keeps the correct flag out of Gson output when @Expose is
 * honored.
 */
package com.zalvivan.nmlearningcore.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TaskAnswer implements Parcelable {
    private int taskId;

    private List<Integer> answers;

    @Expose(serialize = false)
    private boolean correct;

    /**
     * Leaves correct false; only the three-argument constructor sets it.
     */
    public TaskAnswer(int taskId, List<Integer> answers) {
        this.taskId = taskId;
        this.answers = answers;
    }

    /**
     * Reads taskId, the answers list and then correct as a byte, matching writeToParcel. The
     * answers list is created empty first because readList appends into it, and Integer's class
     * loader is used for the boxed ids.
     */
    private TaskAnswer(Parcel in) {
        taskId = in.readInt();
        answers = new ArrayList<>();
        in.readList(answers, Integer.class.getClassLoader());
        correct = in.readByte() != 0;
    }

    public TaskAnswer(int taskId, List<Integer> answers, boolean correct) {
        this.taskId = taskId;
        this.answers = answers;
        this.correct = correct;
    }

    public int getTaskId() {
        return taskId;
    }

    public List<Integer> getAnswers() {
        return answers;
    }

    public boolean isCorrect() {
        return correct;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskId);
        dest.writeList(answers);
        dest.writeByte((byte) (correct ? 1 : 0));
    }

    public static final Creator<TaskAnswer> CREATOR = new Creator<TaskAnswer>() {

        @Override
        public TaskAnswer createFromParcel(Parcel source) {
            return new TaskAnswer(source);
        }

        @Override
        public TaskAnswer[] newArray(int size) {
            return new TaskAnswer[size];
        }
    };
}
