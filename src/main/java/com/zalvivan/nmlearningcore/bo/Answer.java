/*
 * Holds one answer option with its numeric id and its text, and can be passed through an Android
 * Parcel.
 */
package com.zalvivan.nmlearningcore.bo;

import android.os.Parcel;
import android.os.Parcelable;

public class Answer implements Parcelable {
    private int id;

    private String text;

    public Answer() {

    }

    /**
     * Reads the fields in the same order writeToParcel writes them, id then text. Changing only
     * one of the two orders breaks unparceling.
     */
    private Answer(Parcel in) {
        id = in.readInt();
        text = in.readString();
    }

    /**
     * The localId value becomes the id that getId returns.
     */
    public Answer(int localId, String text) {
        this.id = localId;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {

        @Override
        public Answer createFromParcel(Parcel source) {
            return new Answer(source);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
