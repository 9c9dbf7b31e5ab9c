/*
 * Gives singleton access to the history table through an ORMLite Dao taken from DatabaseConnector,
 * which has to be initialized first. save inserts or updates by id, and findByUserAndCourse
 * returns the rows that match both a user and a course.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.HistoryDO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class HistoryDao {

    private static HistoryDao instance;
    private static final String tag = HistoryDao.class.getSimpleName();

    private Dao<HistoryDO, String> dao;

    private HistoryDao() {
        try {
            dao = DatabaseConnector.getInstance().getDao(HistoryDO.class);
        } catch (SQLException e) {
            Log.w(tag, "Cannot create dao!", e);
        }
    }

    public static HistoryDao getInstance() {
        if (instance == null) {
            instance = new HistoryDao();
        }
        return instance;
    }

    public void save(HistoryDO history) throws SQLException {
        dao.createOrUpdate(history);
    }

    /**
     * The two conditions are joined with AND, so rows for the same course under another user are
     * excluded. An empty list comes back when nothing matches.
     */
    public List<HistoryDO> findByUserAndCourse(String userId, int courseId) throws SQLException {
        return dao.queryBuilder()
                  .where()
                  .eq("course_id", courseId)
                  .and()
                  .eq("user_id", userId)
                  .query();
    }

}
