/*
 * Gives singleton access to the answer table through an ORMLite Dao taken from DatabaseConnector,
 * which must be initialized before the first getInstance call. save inserts a row or updates the
 * one with the same id, and findByTaskId returns every answer whose task_id column equals the
 * given task.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.AnswerDO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AnswerDao {

    private static AnswerDao instance;
    private static final String tag = AnswerDao.class.getSimpleName();

    private Dao<AnswerDO, String> dao;

    private AnswerDao() {
        try {
            dao = DatabaseConnector.getInstance().getDao(AnswerDO.class);
        } catch (SQLException e) {
            Log.w(tag, "Cannot create dao!", e);
        }
    }

    public static AnswerDao getInstance() {
        if (instance == null) {
            instance = new AnswerDao();
        }
        return instance;
    }

    public void save(AnswerDO answer) throws SQLException {
        dao.createOrUpdate(answer);
    }

    public List<AnswerDO> findByTaskId(int taskId) throws SQLException {
        return dao.queryBuilder()
                  .where()
                  .eq("task_id", taskId)
                  .query();
    }

}
