/*
 * Describes one learning object: its content, pass rules, type, and the learner's viewed, passed
 * and time state. Identifiers, completion time, thresholds and typeId start at -1 in every
 * constructor to mark "not set", while the three time counters start at 0. Online and offline time
 * are kept apart: addTimeSpentOffline accumulates the offline count, getTotalTimeSpent sums both
 * counts, and hasMetRequiredTime compares that sum with requiredTime. The object is Parcelable,
 * with booleans sent as single bytes. writeToParcel and the protected Parcel constructor must keep
 * the same field order.
 */
package com.zalvivan.nmlearningcore.bo;

import android.os.Parcel;
import android.os.Parcelable;

public class LearningObject implements Parcelable {
    /**
     * Type codes. typeId is a plain int, so it may hold other values, and -1 means not set.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_TEST = 3;
    public static final int TYPE_FLASH_CARD = 4;

    public static final String KEY_DEMO_EXAM = "_demo_passed";
    public static final String KEY_TIME_SPENT = "_time_spent";

    private int learningObjectId;
    private String learningObjectName;
    private String description;
    private String content;
    private int completionTime;
    private boolean required;
    private boolean mustPass;
    private boolean showResult;
    private int thresholdAveragePercent;
    private int thresholdExcellencePercent;
    private String orderNumber;
    private boolean showCorrectAnswer;
    private boolean indicateResult;
    private int typeId;
    private String typeName;
    private boolean passed;
    private boolean viewed;

    /**
     * No constructor gives these a -1 default, so they start at 0 unless a value is passed in or
     * set.
     */
    private int requiredTime;
    private int timeSpent;
    private int timeSpentOffline;

    /**
     * Gives -1 to the id, completion time, both thresholds and typeId, so missing values can be
     * told from real zeros. passed and viewed are set to false explicitly.
     */
    public LearningObject() {
        learningObjectId = -1;
        completionTime = -1;
        thresholdAveragePercent = -1;
        thresholdExcellencePercent = -1;
        typeId = -1;
        passed = false;
        viewed = false;
    }

    /**
     * Uses the same defaults, then replaces learningObjectId with id. All other fields keep their
     * defaults.
     */
    public LearningObject(int id) {
        learningObjectId = -1;
        completionTime = -1;
        thresholdAveragePercent = -1;
        thresholdExcellencePercent = -1;
        typeId = -1;
        passed = false;
        viewed = false;

        learningObjectId = id;
    }

    /**
     * Applies the defaults first, then overwrites every field from the arguments, so the defaults
     * have no effect here. No argument is range-checked.
     */
    public LearningObject(int learningObjectId, String learningObjectName, String description, String content, int completionTime, boolean required, boolean mustPass, boolean showResult, int thresholdAveragePercent, int thresholdExcellencePercent, String orderNumber, boolean showCorrectAnswer, boolean indicateResult, int typeId, String typeName, boolean passed, boolean viewed, int requiredTime, int timeSpent, int timeSpentOffline) {
        this.learningObjectId = -1;
        this.completionTime = -1;
        this.thresholdAveragePercent = -1;
        this.thresholdExcellencePercent = -1;
        this.typeId = -1;
        this.passed = false;
        this.viewed = false;

        this.learningObjectId = learningObjectId;
        this.learningObjectName = learningObjectName;
        this.description = description;
        this.content = content;
        this.completionTime = completionTime;
        this.required = required;
        this.mustPass = mustPass;
        this.showResult = showResult;
        this.thresholdAveragePercent = thresholdAveragePercent;
        this.thresholdExcellencePercent = thresholdExcellencePercent;
        this.orderNumber = orderNumber;
        this.showCorrectAnswer = showCorrectAnswer;
        this.indicateResult = indicateResult;
        this.typeId = typeId;
        this.typeName = typeName;
        this.passed = passed;
        this.viewed = viewed;
        this.requiredTime = requiredTime;
        this.timeSpent = timeSpent;
        this.timeSpentOffline = timeSpentOffline;
    }

    public int getLearningObjectId() {
        return learningObjectId;
    }

    public String getLearningObjectName() {
        return learningObjectName;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public int getCompletionTime() {
        return completionTime;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isMustPass() {
        return mustPass;
    }

    public boolean isShowResult() {
        return showResult;
    }

    public int getThresholdAveragePercent() {
        return thresholdAveragePercent;
    }

    public int getThresholdExcellencePercent() {
        return thresholdExcellencePercent;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public boolean isShowCorrectAnswer() {
        return showCorrectAnswer;
    }

    public boolean isIndicateResult() {
        return indicateResult;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public int getRequiredTime() {
        return requiredTime;
    }

    public void setRequiredTime(int requiredTime) {
        this.requiredTime = requiredTime;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(int timeSpent) {
        this.timeSpent = timeSpent;
    }

    /**
     * Uses both counters. For example, timeSpent 120 plus timeSpentOffline 45 gives 165, which
     * meets a requiredTime of 150. With requiredTime left at 0, any non-negative total passes.
     */
    public boolean hasMetRequiredTime() {
        return getTotalTimeSpent() >= requiredTime;
    }

    public int getTimeSpentOffline() {
        return timeSpentOffline;
    }

    public void setTimeSpentOffline(int timeSpentOffline) {
        this.timeSpentOffline = timeSpentOffline;
    }

    /**
     * Adds to the offline counter instead of replacing it. For example, calls with 30 and then 15
     * raise it by 45. A negative argument lowers it, and the int wraps on overflow.
     */
    public void addTimeSpentOffline(int timeSpentOffline) {
        this.timeSpentOffline += timeSpentOffline;
    }

    /**
     * A plain int sum, so it wraps if it goes past Integer.MAX_VALUE.
     */
    public int getTotalTimeSpent() {
        return timeSpent + timeSpentOffline;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format read by the Parcel constructor, so any change must be mirrored
     * there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(learningObjectId);
        dest.writeString(learningObjectName);
        dest.writeString(description);
        dest.writeString(content);
        dest.writeInt(completionTime);
        // A boolean is sent as one byte, 1 for true and 0 for false.
        dest.writeByte(required ? (byte) 1 : (byte) 0);
        dest.writeByte(mustPass ? (byte) 1 : (byte) 0);
        dest.writeByte(showResult ? (byte) 1 : (byte) 0);
        dest.writeInt(thresholdAveragePercent);
        dest.writeInt(thresholdExcellencePercent);
        dest.writeString(orderNumber);
        dest.writeByte(showCorrectAnswer ? (byte) 1 : (byte) 0);
        dest.writeByte(indicateResult ? (byte) 1 : (byte) 0);
        dest.writeInt(typeId);
        dest.writeString(typeName);
        dest.writeByte(passed ? (byte) 1 : (byte) 0);
        dest.writeByte(viewed ? (byte) 1 : (byte) 0);
        dest.writeInt(requiredTime);
        dest.writeInt(timeSpent);
        dest.writeInt(timeSpentOffline);
    }

    /**
     * Being protected, this constructor can also be called from a subclass constructor. The -1
     * defaults are overwritten by the reads that follow, which must follow writeToParcel's order
     * exactly.
     */
    protected LearningObject(Parcel in) {
        learningObjectId = -1;
        completionTime = -1;
        thresholdAveragePercent = -1;
        thresholdExcellencePercent = -1;
        typeId = -1;
        passed = false;
        viewed = false;

        learningObjectId = in.readInt();
        learningObjectName = in.readString();
        description = in.readString();
        content = in.readString();
        completionTime = in.readInt();
        // Any nonzero byte reads as true, which matches the 1 written for true.
        required = in.readByte() != 0;
        mustPass = in.readByte() != 0;
        showResult = in.readByte() != 0;
        thresholdAveragePercent = in.readInt();
        thresholdExcellencePercent = in.readInt();
        orderNumber = in.readString();
        showCorrectAnswer = in.readByte() != 0;
        indicateResult = in.readByte() != 0;
        typeId = in.readInt();
        typeName = in.readString();
        passed = in.readByte() != 0;
        viewed = in.readByte() != 0;
        requiredTime = in.readInt();
        timeSpent = in.readInt();
        timeSpentOffline = in.readInt();
    }

    /**
     * This is the Creator Android looks up by name to unparcel LearningObject objects.
     */
    public static final Creator<LearningObject> CREATOR = new Creator<LearningObject>() {
        @Override
        public LearningObject createFromParcel(Parcel in) {
            return new LearningObject(in);
        }

        @Override
        public LearningObject[] newArray(int size) {
            return new LearningObject[size];
        }
    };
}
