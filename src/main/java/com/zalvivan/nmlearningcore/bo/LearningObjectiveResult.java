/*
 * Holds the answers a student gave on one map of a learning objective, along with the time spent
 * and, optionally, national and state licence ids.
 */
package com.zalvivan.nmlearningcore.bo;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LearningObjectiveResult {

    @Expose(serialize = false)
    private int learningObjectiveId;

    private int mapId;

    private int timeSpent;

    /**
     * -1 stands for no licence. The four-argument constructor passes -1 for both licence fields.
     */
    private int studentLicence = -1;

    private int studentNationalLicence = -1;

    private List<TaskAnswer> result;

    /**
     * Watch the parameter order: the national licence id comes before the state licence id, and
     * they go to studentNationalLicence and studentLicence respectively.
     */
    public LearningObjectiveResult(int learningObjectiveId, int mapId, int timeSpent, List<TaskAnswer> result, int nationalLicenceId, int stateLicenceId) {
        this.learningObjectiveId = learningObjectiveId;
        this.mapId = mapId;
        this.timeSpent = timeSpent;
        this.result = result;
        this.studentNationalLicence = nationalLicenceId;
        this.studentLicence = stateLicenceId;
    }

    public LearningObjectiveResult(int learningObjectiveId, int mapId, int timeSpent, List<TaskAnswer> result) {
        this(learningObjectiveId, mapId, timeSpent, result, -1, -1);
    }

    public int getLearningObjectiveId() {
        return learningObjectiveId;
    }

    public int getMapId() {
        return mapId;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public List<TaskAnswer> getResult() {
        return result;
    }
}
