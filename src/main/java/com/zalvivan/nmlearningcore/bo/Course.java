/*
 * Holds one course record, filled either by Gson from JSON or through its setters, and passed
 * between Android components as a Parcelable. Every constructor sets the numeric fields to -1 to
 * mark a value that was never set, while string, date and list fields start null. Getters hand out
 * copies of dates and of the licence type list, and date setters store copies, so a caller cannot
 * change the stored values through a shared reference. writeToParcel and the private Parcel
 * constructor share one fixed field order, with -1 standing for a null date, and CREATOR connects
 * the two for Android.
 */
package com.zalvivan.nmlearningcore.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Course implements Parcelable {
    /**
     * Gson fills this from either the "course_chances_left" or the "retries_left" JSON key, and
     * writes it back under "course_chances_left" only.
     */
    @SerializedName(value = "course_chances_left", alternate = {"retries_left"})
    private int courseChancesLeft;
    private float courseCredits;
    private String courseName;
    private String appStoreCode;
    private int courseId;
    private float courseAvgRate;
    private Date validityEndDate;
    private Date validityStartDate;
    private String courseDescription;
    private int historyId;
    private int courseReviewCount;
    private float promotionPrice;
    private float coursePrice;
    private int order;
    private String courseStatus;
    private String certificate;
    private String versionNumber;
    /**
     * The setter stores the list it is given, but the getter always returns a copy. After
     * unparcelling this is a fresh list, possibly empty but never null.
     */
    private List<Integer> acceptableLicenceTypeIds;

    /**
     * Known status strings. courseStatus is a plain String, so nothing in this class limits it to
     * these values.
     */
    public static final String STATUS_NOT_PURCHASED = "not_purchased";
    public static final String STATUS_IN_PROGRESS = "in_progress";
    public static final String STATUS_EXPIRED = "expired";
    public static final String STATUS_FAILED = "failed";
    public static final String STATUS_PASSED = "passed";

    /**
     * When Gson builds a Course through this no-arg constructor, any numeric key missing from the
     * JSON keeps -1, which sets it apart from a real 0.
     */
    public Course() {
        courseId = -1;
        courseCredits = -1;
        coursePrice = -1;
        courseAvgRate = -1;
        courseReviewCount = -1;
        courseChancesLeft = -1;
        historyId = -1;
        promotionPrice = -1;
        order = -1;
    }

    /**
     * Uses the same -1 defaults, then replaces courseId with id. For example, new Course(7) has
     * courseId 7 and every other numeric field at -1.
     */
    public Course(int id) {
        courseId = -1;
        courseCredits = -1;
        coursePrice = -1;
        courseAvgRate = -1;
        courseReviewCount = -1;
        courseChancesLeft = -1;
        historyId = -1;
        promotionPrice = -1;
        order = -1;
        courseId = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public float getCourseCredits() {
        return courseCredits;
    }

    public void setCourseCredits(float courseCredits) {
        this.courseCredits = courseCredits;
    }

    public float getCoursePrice() {
        return coursePrice;
    }

    public void setCoursePrice(float coursePrice) {
        this.coursePrice = coursePrice;
    }

    public String getAppStoreCode() {
        return appStoreCode;
    }

    public void setAppStoreCode(String appStoreCode) {
        this.appStoreCode = appStoreCode;
    }

    /**
     * Returns a copy, so mutating the returned Date does not move the stored one. Null stays null.
     */
    public Date getValidityEndDate() {
        return (validityEndDate != null ? (Date) validityEndDate.clone() : null);
    }

    /**
     * Stores a copy, so later changes to the caller's Date do not reach this course.
     */
    public void setValidityEndDate(Date validityEndDate) {
        if (validityEndDate != null) {
            this.validityEndDate = (Date) validityEndDate.clone();
        } else {
            this.validityEndDate = null;
        }
    }

    /**
     * Follows the same copy-on-read rule as the end date.
     */
    public Date getValidityStartDate() {
        return (validityStartDate != null ? (Date) validityStartDate.clone() : null);
    }

    /**
     * Follows the same copy-on-write rule as the end date.
     */
    public void setValidityStartDate(Date validityStartDate) {
        if (validityStartDate != null) {
            this.validityStartDate = (Date) validityStartDate.clone();
        } else {
            this.validityStartDate = null;
        }
    }

    public float getCourseAvgRate() {
        return courseAvgRate;
    }

    public void setCourseAvgRate(float courseAvgRate) {
        this.courseAvgRate = courseAvgRate;
    }

    public String getCourseStatus() {
        return courseStatus;
    }

    public void setCourseStatus(String courseStatus) {
        this.courseStatus = courseStatus;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public int getCourseReviewCount() {
        return courseReviewCount;
    }

    public void setCourseReviewCount(int courseReviewCount) {
        this.courseReviewCount = courseReviewCount;
    }

    public int getCourseChancesLeft() {
        return courseChancesLeft;
    }

    public void setCourseChancesLeft(int courseChancesLeft) {
        this.courseChancesLeft = courseChancesLeft;
    }

    public int getHistoryId() {
        return historyId;
    }

    public void setHistoryId(int historyId) {
        this.historyId = historyId;
    }

    public float getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(float promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Each call builds a new ArrayList, so edits to the result never reach this course. A null
     * field is returned as null.
     */
    public List<Integer> getAcceptableLicenceTypeIds() {
        return acceptableLicenceTypeIds != null ? new ArrayList<>(acceptableLicenceTypeIds) : null;
    }

    /**
     * Keeps the given list object itself rather than a copy, so later changes the caller makes to
     * that list show up here.
     */
    public void setAcceptableLicenceTypeIds(List<Integer> acceptableLicenceTypeIds) {
        this.acceptableLicenceTypeIds = acceptableLicenceTypeIds;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * read here without the same change there shifts every later value. The -1 defaults are all
     * overwritten by the reads that follow.
     */
    private Course(Parcel in) {
        courseId = -1;
        courseCredits = -1;
        coursePrice = -1;
        courseAvgRate = -1;
        courseReviewCount = -1;
        courseChancesLeft = -1;
        historyId = -1;
        promotionPrice = -1;
        order = -1;

        courseId = in.readInt();
        courseName = in.readString();
        courseCredits = in.readFloat();
        coursePrice = in.readFloat();
        appStoreCode = in.readString();
        // -1 is the marker writeToParcel uses for a null date. Any other long is taken as epoch
        // milliseconds.
        long tmpValidityEndDate = in.readLong();
        validityEndDate = tmpValidityEndDate == -1 ? null : new Date(tmpValidityEndDate);
        long tmpValidityStartDate = in.readLong();
        validityStartDate = tmpValidityStartDate == -1 ? null : new Date(tmpValidityStartDate);
        courseAvgRate = in.readFloat();
        courseStatus = in.readString();
        courseDescription = in.readString();
        courseReviewCount = in.readInt();
        courseChancesLeft = in.readInt();
        historyId = in.readInt();
        promotionPrice = in.readFloat();
        versionNumber = in.readString();
        certificate = in.readString();
        order = in.readInt();
        // readList adds into the list it is given, so a fresh one must exist first. The result is
        // therefore non-null even if it comes back empty.
        acceptableLicenceTypeIds = new ArrayList<>();
        in.readList(acceptableLicenceTypeIds, Integer.class.getClassLoader());
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the wire format the Parcel constructor reads, so the two must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(courseId);
        dest.writeString(courseName);
        dest.writeFloat(courseCredits);
        dest.writeFloat(coursePrice);
        dest.writeString(appStoreCode);
        // A null date is written as -1 so the reader can restore it as null.
        dest.writeLong(validityEndDate != null ? validityEndDate.getTime() : -1);
        dest.writeLong(validityStartDate != null ? validityStartDate.getTime() : -1);
        dest.writeFloat(courseAvgRate);
        dest.writeString(courseStatus);
        dest.writeString(courseDescription);
        dest.writeInt(courseReviewCount);
        dest.writeInt(courseChancesLeft);
        dest.writeInt(historyId);
        dest.writeFloat(promotionPrice);
        dest.writeString(versionNumber);
        dest.writeString(certificate);
        dest.writeInt(order);
        dest.writeList(acceptableLicenceTypeIds);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild Course objects from a Parcel.
     * newArray supports typed arrays.
     */
    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
