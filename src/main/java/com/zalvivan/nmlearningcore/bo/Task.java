/*
 * Holds one task of a learning map: its name, type, id, map id and the Question it asks. It can go
 * through an Android Parcel, with the Question nested as a Parcelable.
 */
package com.zalvivan.nmlearningcore.bo;

import android.os.Parcel;
import android.os.Parcelable;

public class Task implements Parcelable {
    /**
     * Values for typeId: 1 for single select and 2 for multi select. The constructor does not
     * check that typeId is one of them.
     */
    public static final int TYPE_SINGLE_SELECT = 1;
    public static final int TYPE_MULTI_SELECT = 2;

    private String name;

    private int typeId;

    private int taskId;

    private int taskMapId;

    private Question content;

    public Task() {}

    /**
     * The arguments come in the order taskId, name, typeId, taskMapId, content, which differs from
     * the field order and the parcel order.
     */
    public Task(int taskId, String name, int typeId, int taskMapId, Question content) {
        this.name = name;
        this.typeId = typeId;
        this.taskId = taskId;
        this.taskMapId = taskMapId;
        this.content = content;
    }

    /**
     * Reads name, typeId, taskId, taskMapId and content in the same order writeToParcel writes
     * them. content is read with Question's class loader.
     */
    private Task(Parcel in) {
        name = in.readString();
        typeId = in.readInt();
        taskId = in.readInt();
        taskMapId = in.readInt();
        content = in.readParcelable(Question.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getTaskMapId() {
        return taskMapId;
    }

    public Question getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(typeId);
        dest.writeInt(taskId);
        dest.writeInt(taskMapId);
        dest.writeParcelable(content, flags);
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {

        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
