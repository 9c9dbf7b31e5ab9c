/*
 * Holds one learning object's result: the object's int id, a percentage and a state string. It is
 * a Parcelable whose write and read orders match: int, float, string.
 */
package com.zalvivan.nmlearningcore.bo;

import android.os.Parcel;
import android.os.Parcelable;

public class LearningObjectResult implements Parcelable {
    private int learningObject;
    private float percentage;
    private String state;

    /**
     * Known state strings. The state field is a plain String, so nothing here limits it to these
     * values.
     */
    public static final String STATE_PERFECT = "perfect";
    public static final String STATE_AVERAGE = "average";
    public static final String STATE_FAILED = "failed";

    public LearningObjectResult() {
    }

    public int getLearningObject() {
        return learningObject;
    }

    public float getPercentage() {
        return percentage;
    }

    public String getState() {
        return state;
    }

    /**
     * Reads in the same order as writeToParcel. Changing one side without the other would misread
     * the float and the string.
     */
    private LearningObjectResult(Parcel in) {
        learningObject = in.readInt();
        percentage = in.readFloat();
        state = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(learningObject);
        dest.writeFloat(percentage);
        dest.writeString(state);
    }

    /**
     * This is the Creator Android looks up by name to unparcel results.
     */
    public static final Creator<LearningObjectResult> CREATOR = new Creator<LearningObjectResult>() {
        @Override
        public LearningObjectResult createFromParcel(Parcel in) {
            return new LearningObjectResult(in);
        }

        @Override
        public LearningObjectResult[] newArray(int size) {
            return new LearningObjectResult[size];
        }
    };
}
