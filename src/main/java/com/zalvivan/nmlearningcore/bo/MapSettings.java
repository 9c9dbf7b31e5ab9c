/*
 * Holds the settings of a learning map: an integer completion time and three flags for showing the
 * correct answer, being required and indicating the result. It can be passed through an Android
 * Parcel on its own or nested inside LearningMap.
 */
package com.zalvivan.nmlearningcore.bo;

import android.os.Parcel;
import android.os.Parcelable;

public class MapSettings implements Parcelable {
    private int completionTime;

    private boolean showCorrectAnswer;

    private boolean required;

    private boolean indicateResult;

    public MapSettings() {

    }

    /**
     * Reads the fields in write order: completionTime first, then the three flags as bytes. For
     * example, showCorrectAnswer true, required false and indicateResult true are written as bytes
     * 1, 0, 1 and read back as true, false, true, since any nonzero byte counts as true.
     */
    private MapSettings(Parcel in) {
        completionTime = in.readInt();
        showCorrectAnswer = in.readByte() != 0;
        required = in.readByte() != 0;
        indicateResult = in.readByte() != 0;
    }

    public MapSettings(int completionTime, boolean showCorrectAnswer, boolean required, boolean indicateResult) {
        this.completionTime = completionTime;
        this.showCorrectAnswer = showCorrectAnswer;
        this.required = required;
        this.indicateResult = indicateResult;
    }

    public int getCompletionTime() {
        return completionTime;
    }

    public boolean isShowCorrectAnswer() {
        return showCorrectAnswer;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isIndicateResult() {
        return indicateResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(completionTime);
        dest.writeByte((byte) (showCorrectAnswer ? 1 : 0));
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeByte((byte) (indicateResult ? 1 : 0));
    }

    public static final Creator<MapSettings> CREATOR = new Creator<MapSettings>() {

        @Override
        public MapSettings createFromParcel(Parcel source) {
            return new MapSettings(source);
        }

        @Override
        public MapSettings[] newArray(int size) {
            return new MapSettings[size];
        }
    };

}
