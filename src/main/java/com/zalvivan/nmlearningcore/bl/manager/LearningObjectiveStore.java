/*
 * Persists a user's learning objectives, each tied to a course's database id, and tracks viewed,
 * synced and offline-time markers for them. Saves go through toLearningObjectiveDO, which merges
 * incoming data with any row already stored under the same id; the list save also records each
 * item's list position. For time syncing, rows are found through the DAO's findUnsynced and
 * findWithOfflineTime queries, then reset with markTimeSynced or given a spent time with
 * markTimeSyncFailed. SQL errors are logged, never thrown.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.LearningObjectiveDao;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveDO;
import com.zalvivan.nmlearningcore.utils.ObjectMerger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LearningObjectiveStore {

    private static final String logTag = LearningObjectiveStore.class.getSimpleName();
    private static LearningObjectiveStore instance;
    private final LearningObjectiveDao learningObjectiveDao;

    private LearningObjectiveStore() {
        learningObjectiveDao = LearningObjectiveDao.getInstance();
    }

    public static LearningObjectiveStore getInstance() {
        if (instance == null) {
            instance = new LearningObjectiveStore();
        }
        return instance;
    }

    /*************************************************************/
    /**
     * Store
     */
    /*************************************************************/

    public void saveLearningObjective(String userId, String courseDBId, LearningObject toSave) {
        try {
            // No position is set here, unlike saveLearningObjectives, so the row keeps whatever
            // position the merged object carries.
            learningObjectiveDao.save(toLearningObjectiveDO(userId, courseDBId, toSave));
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save LearningObjective", e);
        }
    }

    public void saveLearningObjectives(String userId, String courseDBId, List<LearningObject> learningObjectives) {
        try {
            // The index loop records order: for objectives [A, B, C] the saved positions are 0, 1
            // and 2. Each row is saved before the next one is built, so an SQLException leaves
            // earlier rows stored and later ones unsaved.
            for (int i = 0; i < learningObjectives.size(); i++) {
                LearningObject learningObjective = learningObjectives.get(i);
                LearningObjectiveDO toSave = toLearningObjectiveDO(userId, courseDBId, learningObjective);
                // Set after the merge so the list index replaces any position on the merged
                // object.
                toSave.setPosition(i);
                learningObjectiveDao.save(toSave);
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save learning objective", e);
        }
    }

    /**
     * courseDBId is the course's database id string, as SyllabusStore gets from CourseDO.getId(),
     * not the numeric course id. The lookup by the new object's id finds the stored row, if any,
     * to merge with.
     */
    private LearningObjectiveDO toLearningObjectiveDO(String userId, String courseDBId, LearningObject toSave) throws SQLException {
        LearningObjectiveDO learningObjectiveDO = new LearningObjectiveDO(userId, courseDBId, toSave);
        LearningObjectiveDO savedLearningObjectiveDO = learningObjectiveDao.findById(learningObjectiveDO.getId());
        return ObjectMerger.merge(learningObjectiveDO, savedLearningObjectiveDO, 1);
    }

    /*************************************************************/
    /**
     * Fetch
     */
    /*************************************************************/

    public LearningObject getLearningObjective(String id) {
        // Takes the database id string; null when no row exists or the read fails.
        try {
            LearningObjectiveDO learningObjectiveDO = learningObjectiveDao.findById(id);
            if (learningObjectiveDO != null) {
                return learningObjectiveDO.toLearningObjective();
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get learning objective", e);
        }
        return null;
    }

    /*************************************************************/
    /**
     * Time Spent
     */
    /*************************************************************/

    public void markViewed(String id) {
        try {
            learningObjectiveDao.markViewed(id);
        } catch (SQLException e) {
            Log.e(logTag, "Cannot set viewed", e);
        }
    }

    public void markSynced(String id) {
        try {
            learningObjectiveDao.markSynced(id);
        } catch (SQLException e) {
            Log.e(logTag, "Cannot set synced", e);
        }
    }

    /**
     * Returns what the DAO's findUnsynced query yields for this user, converted to LearningObject;
     * empty on error.
     */
    public List<LearningObject> getLearningObjectivesToSync(String userId) {
        List<LearningObject> learningObjectives = new ArrayList<>();
        try {
            List<LearningObjectiveDO> learningObjectiveDOList = learningObjectiveDao.findUnsynced(userId);
            for (LearningObjectiveDO learningObjectiveDO : learningObjectiveDOList) {
                learningObjectives.add(learningObjectiveDO.toLearningObjective());
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get learning objectives to sync", e);
        }
        return learningObjectives;
    }

    public void markTimeSynced(String id) {
        try {
            // Asks the DAO to reset the stored offline time for this id; a failure is only logged.
            learningObjectiveDao.resetOfflineTime(id);
        } catch (SQLException e) {
            Log.e(logTag, "Cannot set time_synced", e);
        }

    }

    public void markTimeSyncFailed(String id, int spentTime) {
        try {
            // Stores spentTime for this id through setOfflineTimeSpent.
            learningObjectiveDao.setOfflineTimeSpent(id, spentTime);
        } catch (SQLException e) {
            Log.e(logTag, "Cannot set time_synced_failed", e);
        }
    }

    public List<LearningObject> getUnsyncedLearningObjectives(String userId) {
        List<LearningObject> learningObjectives = new ArrayList<>();
        try {
            // Uses findWithOfflineTime, a different query from the findUnsynced used by
            // getLearningObjectivesToSync; the list is empty on error.
            List<LearningObjectiveDO> learningObjectiveDOList = learningObjectiveDao.findWithOfflineTime(userId);
            for (LearningObjectiveDO learningObjectiveDO : learningObjectiveDOList) {
                learningObjectives.add(learningObjectiveDO.toLearningObjective());
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get learning objectives to sync", e);
        }
        return learningObjectives;
    }

}
