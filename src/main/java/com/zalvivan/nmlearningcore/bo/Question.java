/*
 * Holds a question text and its answer options. It can be passed through an Android Parcel, with
 * the answers written as a typed list of Answer.
 */
package com.zalvivan.nmlearningcore.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Question implements Parcelable {
    private String question;

    private List<Answer> answers;

    public Question() {

    }

    /**
     * Reads in write order, the text and then the answers via Answer.CREATOR. createTypedArrayList
     * builds a new list, so, unlike readList, it needs no empty list prepared first.
     */
    private Question(Parcel in) {
        question = in.readString();
        answers = in.createTypedArrayList(Answer.CREATOR);
    }

    public Question(String question, List<Answer> answers) {
        this.question = question;
        this.answers = answers;
    }

    public String getQuestion() {
        return question;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeTypedList(answers);
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {

        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
