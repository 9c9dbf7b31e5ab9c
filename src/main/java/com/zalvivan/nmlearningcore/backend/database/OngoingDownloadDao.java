/*
 * Keeps download records in a table keyed by a long id, through a singleton ORMLite Dao that
 * requires DatabaseConnector.init first. A record can be found either from its learning objective
 * id or from its download id, and is removed again by that download id.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.OngoingDownloadDO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class OngoingDownloadDao {

    private static OngoingDownloadDao instance;
    private static final String tag = OngoingDownloadDao.class.getSimpleName();

    private Dao<OngoingDownloadDO, Long> dao;

    private OngoingDownloadDao() {
        try {
            dao = DatabaseConnector.getInstance().getDao(OngoingDownloadDO.class);
        } catch (SQLException e) {
            Log.e(tag, "Cannot create dao!", e);
        }
    }

    public static OngoingDownloadDao getInstance() {
        if (instance == null) {
            instance = new OngoingDownloadDao();
        }
        return instance;
    }

    public void save(OngoingDownloadDO ongoingDownload) throws SQLException {
        dao.createOrUpdate(ongoingDownload);
    }

    /**
     * Returns the first row for the objective, or null if there is none; any further rows are
     * ignored.
     */
    public OngoingDownloadDO findByLearningObjectiveId(int learningObjectiveId) throws SQLException {
        return dao.queryBuilder()
                .where()
                .eq("learning_objective_id", learningObjectiveId)
                .queryForFirst();
    }

    public OngoingDownloadDO findByDownloadId(long downloadId) throws SQLException {
        return dao.queryBuilder()
                .where()
                .eq("download_id", downloadId)
                .queryForFirst();
    }

    /**
     * Deletes by primary key, using downloadId as the key value.
     */
    public void deleteByDownloadId(long downloadId) throws SQLException {
        dao.deleteById(downloadId);
    }

}
