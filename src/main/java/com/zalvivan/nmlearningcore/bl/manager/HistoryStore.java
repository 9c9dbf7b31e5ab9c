/*
 * Stores exam results per user and course in the local database and returns them as ExamResult
 * lists. Each result becomes its own HistoryDO row; SQL failures are logged and not passed on.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.HistoryDao;
import com.zalvivan.nmlearningcore.bo.ExamResult;
import com.zalvivan.nmlearningcore.bo.database.HistoryDO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HistoryStore {

    private static final String logTag = HistoryStore.class.getSimpleName();
    private static HistoryStore instance;
    private final HistoryDao historyDao;

    private HistoryStore() {
        historyDao = HistoryDao.getInstance();
    }

    public static HistoryStore getInstance() {
        if (instance == null) {
            instance = new HistoryStore();
        }
        return instance;
    }

    /*************************************************************/
    /**
     * Store
     */
    /*************************************************************/

    public void saveHistories(String userId, int courseId, List<ExamResult> toSave) {
        try {
            // Rows are saved one at a time, and an SQLException ends the loop: with three results
            // where the second fails, only the first is stored and the third is never tried.
            for (ExamResult history : toSave) {
                historyDao.save(new HistoryDO(userId, courseId, history));
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save History", e);
        }
    }

    /*************************************************************/
    /**
     * Fetch
     */
    /*************************************************************/

    public List<ExamResult> loadHistories(String userId, int courseId) {
        // Stays empty when the query fails, so callers always get a list, never null.
        ArrayList<ExamResult> histories = new ArrayList<>();
        try {
            List<HistoryDO> historyDOList = historyDao.findByUserAndCourse(userId, courseId);
            for (HistoryDO historyDO : historyDOList) {
                histories.add(historyDO.toHistoryRecord());
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get history list", e);
        }
        return histories;
    }

}
