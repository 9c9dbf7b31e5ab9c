/*
 * Holds a licence record: id, number, expiration date, state id, type id and a national flag. It
 * exposes these only through getters and travels as a Parcelable. The date is sent as epoch
 * milliseconds with -1 standing for null. The flag is sent as an int, 1 or 0.
 */
package com.zalvivan.nmlearningcore.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Licence implements Parcelable {
    private int licenceId;
    private String licenceNumber;
    private Date expirationDate;
    private int stateId;
    private int typeId;
    private boolean national;

    public Licence() {
    }

    public int getLicenceId() {
        return licenceId;
    }

    public String getLicenceNumber() {
        return licenceNumber;
    }

    /**
     * Returns a copy, so callers cannot change the stored expiration date. Null stays null.
     */
    public Date getExpirationDate() {
        return (expirationDate != null ? (Date) expirationDate.clone() : null);
    }

    public int getStateId() {
        return stateId;
    }

    public int getTypeId() {
        return typeId;
    }

    public boolean isNational() {
        return national;
    }

    private Licence(Parcel in) {
        licenceId = in.readInt();
        licenceNumber = in.readString();
        // A -1 long is the marker for a null expiration date.
        long tmpExpirationDate = in.readLong();
        expirationDate = tmpExpirationDate == -1 ? null : new Date(tmpExpirationDate);
        stateId = in.readInt();
        typeId = in.readInt();
        // Any nonzero int reads as true, which matches the 1 written for a national licence.
        national = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(licenceId);
        dest.writeString(licenceNumber);
        dest.writeLong(expirationDate != null ? expirationDate.getTime() : -1);
        dest.writeInt(stateId);
        dest.writeInt(typeId);
        dest.writeInt(national ? 1 : 0);
    }

    /**
     * This is the Creator Android looks up by name to unparcel Licence objects.
     */
    public static final Creator<Licence> CREATOR = new Creator<Licence>() {
        @Override
        public Licence createFromParcel(Parcel in) {
            return new Licence(in);
        }

        @Override
        public Licence[] newArray(int size) {
            return new Licence[size];
        }
    };
}
