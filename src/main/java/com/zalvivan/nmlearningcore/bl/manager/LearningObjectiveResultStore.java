/*
 * Keeps one result per user and learning objective in the local database. saveResult looks up an
 * existing row and either updates it or creates a new one. deleteResult removes the row, and
 * getResultValue reads back only its state. SQL errors are logged and swallowed.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.LearningObjectiveResultDao;
import com.zalvivan.nmlearningcore.bo.LearningObjectResult;
import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveResultDO;

import java.sql.SQLException;

public class LearningObjectiveResultStore {

    private static final String logTag = LearningObjectiveResultStore.class.getSimpleName();
    private static LearningObjectiveResultStore instance;
    private LearningObjectiveResultDao resultDao;

    private LearningObjectiveResultStore() {
        resultDao = LearningObjectiveResultDao.getInstance();
    }

    public static LearningObjectiveResultStore getInstance() {
        if (instance == null) {
            instance = new LearningObjectiveResultStore();
        }
        return instance;
    }

    /*************************************************************/
    /**
     * Store
     */
    /*************************************************************/

    public void saveResult(String userId, LearningObjectResult result) {
        try {
            // The lookup comes first so that a repeated save changes the stored row's values
            // rather than building a second DO for the same user and objective. A null result
            // throws NullPointerException here.
            LearningObjectiveResultDO resultDAO = resultDao.findByUserAndObjective(userId, result.getLearningObject());
            if (resultDAO != null) {
                // Only percentage and state are copied onto an existing row; its other fields keep
                // their stored values.
                resultDAO.setPercentage(result.getPercentage());
                resultDAO.setState(result.getState());
            } else {
                resultDAO = new LearningObjectiveResultDO(userId, result);
            }
            resultDao.save(resultDAO);
        } catch (SQLException e) {
            Log.e(logTag, "Cannot read database", e);
        }
    }

    public void deleteResult(String userId, int learningObjectiveId) {
        try {
            resultDao.deleteByUserAndObjective(userId, learningObjectiveId);
        } catch (SQLException e) {
            Log.e(logTag, "Cannot delete from database", e);
        }
    }

    /*************************************************************/
    /**
     * Fetch
     */
    /*************************************************************/

    public String getResultValue(String userId, int learningObjectiveId) {
        try {
            // Returns the stored state string, not the percentage; null when no result is stored
            // or the read fails.
            LearningObjectiveResultDO resultDAO = resultDao.findByUserAndObjective(userId, learningObjectiveId);
            if (resultDAO != null) {
                return resultDAO.getState();
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot read database", e);
        }

        return null;
    }

}
