/*
 * Records which learning objective each download belongs to in the local database, so a download
 * can be matched to its objective and back. Entries are saved with both ids, read by either one,
 * and removed by download id. SQL errors are logged, and the lookups then return null.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.OngoingDownloadDao;
import com.zalvivan.nmlearningcore.bo.database.OngoingDownloadDO;

import java.sql.SQLException;

public class OngoingDownloadStore {

    private static final String logTag = OngoingDownloadStore.class.getSimpleName();
    private static OngoingDownloadStore instance;
    private OngoingDownloadDao ongoingDownloadDao;

    private OngoingDownloadStore() {
        this.ongoingDownloadDao = OngoingDownloadDao.getInstance();
    }

    public static OngoingDownloadStore getInstance() {
        if (instance == null) {
            instance = new OngoingDownloadStore();
        }
        return instance;
    }

    /*************************************************************/
    /**
     * Store
     */
    /*************************************************************/

    public void saveOngoingDownload(long downloadId, int learningObjectiveId) {
        try {
            // Both ids go into one row: the download id as a long, the objective id as an int.
            ongoingDownloadDao.save(new OngoingDownloadDO(downloadId, learningObjectiveId));
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save ongoing download", e);
        }
    }

    /*************************************************************/
    /**
     * Fetch
     */
    /*************************************************************/

    public OngoingDownloadDO getOngoingDownloadByObjective(int learningObjectiveId) {
        // Starts as null so a failed query returns the same null as when no download is recorded
        // for this objective.
        OngoingDownloadDO oddo = null;
        try {
            oddo = ongoingDownloadDao.findByLearningObjectiveId(learningObjectiveId);
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get ongoing download", e);
        }
        return oddo;
    }

    public OngoingDownloadDO getOngoingDownload(long downloadId) {
        OngoingDownloadDO oddo = null;
        try {
            // Looks up by download id; null when none is recorded or the query fails.
            oddo = ongoingDownloadDao.findByDownloadId(downloadId);
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get ongoing download", e);
        }
        return oddo;
    }

    /*************************************************************/
    /**
     * Store
     */
    /*************************************************************/

    public void deleteOngoingDownload(long downloadId) {
        try {
            // Errors are only logged, so after a failed delete the row remains and
            // getOngoingDownload can still find it.
            ongoingDownloadDao.deleteByDownloadId(downloadId);
        } catch (SQLException e) {
            Log.e(logTag, "Cannot delete ongoing download", e);
        }
    }
}
