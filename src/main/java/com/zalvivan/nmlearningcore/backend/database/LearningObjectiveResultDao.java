/*
 * Stores results per user and learning objective through a singleton ORMLite Dao with no id type,
 * set up after DatabaseConnector.init. Lookups and deletes both filter on the user_id and
 * learning_object columns together, so callers address a result by that pair rather than by a key.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveResultDO;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

public class LearningObjectiveResultDao {

    private static LearningObjectiveResultDao instance;
    private static final String tag = LearningObjectiveResultDao.class.getSimpleName();

    private Dao<LearningObjectiveResultDO, Void> dao;

    private LearningObjectiveResultDao() {
        try {
            dao = DatabaseConnector.getInstance().getDao(LearningObjectiveResultDO.class);
        } catch (SQLException e) {
            Log.e(tag, "Cannot create dao!", e);
        }
    }

    public static LearningObjectiveResultDao getInstance() {
        if (instance == null) {
            instance = new LearningObjectiveResultDao();
        }
        return instance;
    }

    public void save(LearningObjectiveResultDO result) throws SQLException {
        dao.createOrUpdate(result);
    }

    /**
     * queryForFirst returns only the first matching row, or null when the pair has no result.
     */
    public LearningObjectiveResultDO findByUserAndObjective(String userId, int learningObjectiveId) throws SQLException {
        return dao.queryBuilder()
                .where()
                .eq("user_id", userId)
                .and()
                .eq("learning_object", learningObjectiveId)
                .queryForFirst();
    }

    /**
     * Removes every row with this user and objective pair in a single DELETE statement. When
     * nothing matches, nothing is deleted.
     */
    public void deleteByUserAndObjective(String userId, int learningObjectiveId) throws SQLException {
        DeleteBuilder<LearningObjectiveResultDO, Void> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where()
                .eq("user_id", userId)
                .and()
                .eq("learning_object", learningObjectiveId);
        deleteBuilder.delete();
    }

}
