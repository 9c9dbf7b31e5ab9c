/*
 * Holds a learning map: its id, the ordered list of tasks and the settings for completing it. It
 * can go through an Android Parcel, with the tasks written as a generic list and the settings
 * written as a nested Parcelable.
 */
package com.zalvivan.nmlearningcore.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LearningMap implements Parcelable {
    private int mapId;

    private List<Task> tasks;

    private MapSettings settings;

    public LearningMap() {

    }

    /**
     * Reads mapId, tasks and settings in the same order writeToParcel writes them. The tasks list
     * is created empty first because readList appends into an existing list, and both nested reads
     * use the class loader of the element class.
     */
    private LearningMap(Parcel in) {
        mapId = in.readInt();
        tasks = new ArrayList<>();
        in.readList(tasks, Task.class.getClassLoader());
        settings = in.readParcelable(MapSettings.class.getClassLoader());
    }

    public LearningMap(int mapId, List<Task> tasks, MapSettings settings) {
        this.mapId = mapId;
        this.tasks = tasks;
        this.settings = settings;
    }

    public int getMapId() {
        return mapId;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public MapSettings getSettings() {
        return settings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mapId);
        dest.writeList(tasks);
        dest.writeParcelable(settings, flags);
    }

    public static final Creator<LearningMap> CREATOR = new Creator<LearningMap>() {

        @Override
        public LearningMap createFromParcel(Parcel source) {
            return new LearningMap(source);
        }

        @Override
        public LearningMap[] newArray(int size) {
            return new LearningMap[size];
        }
    };
}
