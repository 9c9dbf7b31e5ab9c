/*
 * Carries a short view of a course: id, title, image, description, price and end date. It exposes
 * these only through getters and travels between Android components as a Parcelable. writeToParcel
 * and the private Parcel constructor use the same field order. The end date is sent as epoch
 * milliseconds, with -1 standing for null.
 */
package com.zalvivan.nmlearningcore.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class CourseSummary implements Parcelable {
    private int courseId;
    private String title;
    private String image;
    private String description;
    private float price;
    private Date endDate;

    public CourseSummary() {
    }

    public int getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns a copy, so callers cannot change the stored end date. Null stays null.
     */
    public Date getEndDate() {
        return (endDate != null ? (Date) endDate.clone() : null);
    }

    /**
     * The reads must match the order of writeToParcel field for field. A -1 long restores a null
     * end date.
     */
    private CourseSummary(Parcel in) {
        courseId = in.readInt();
        title = in.readString();
        image = in.readString();
        description = in.readString();
        price = in.readFloat();
        long tmpEndDate = in.readLong();
        endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(courseId);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(description);
        dest.writeFloat(price);
        // A null end date is written as -1.
        dest.writeLong(endDate != null ? endDate.getTime() : -1);
    }

    /**
     * This is the Creator Android looks up by name to unparcel CourseSummary objects.
     */
    public static final Creator<CourseSummary> CREATOR = new Creator<CourseSummary>() {
        @Override
        public CourseSummary createFromParcel(Parcel in) {
            return new CourseSummary(in);
        }

        @Override
        public CourseSummary[] newArray(int size) {
            return new CourseSummary[size];
        }
    };
}
