/*
 * Holds a state's id and name, and can be passed through an Android Parcel.
 */
package com.zalvivan.nmlearningcore.bo;

import android.os.Parcel;
import android.os.Parcelable;

public class State implements Parcelable {
    private int stateId;
    private String name;

    public State() {

    }

    /**
     * Reads stateId and then name, which matches the order in writeToParcel.
     */
    private State(Parcel in) {
        stateId = in.readInt();
        name = in.readString();
    }

    public int getStateId() {
        return stateId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the name, so converting a State to a string shows its name. If no name is set, this
     * returns null.
     */
    @Override
    public String toString() {
        return this.getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stateId);
        dest.writeString(name);
    }

    public static final Creator<State> CREATOR = new Creator<State>() {

        @Override
        public State createFromParcel(Parcel source) {
            return new State(source);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };
}
