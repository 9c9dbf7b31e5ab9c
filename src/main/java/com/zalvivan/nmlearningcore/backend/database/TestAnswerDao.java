/*
 * Keeps TestAnswerDO rows in an ORMLite table with Integer ids and tracks which ones still need
 * uploading through a synced flag. Callers save answers, look up the unsynced ones by learning
 * objective or by user, and flip the flag with markSynced.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.TestAnswerDO;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class TestAnswerDao {

    private static TestAnswerDao instance;

    private static final String TAG = TestAnswerDao.class.getSimpleName();

    private Dao<TestAnswerDO, Integer> dao;

    private TestAnswerDao(){
        try {
            dao = DatabaseConnector.getInstance().getDao(TestAnswerDO.class);
        } catch (SQLException e) {
            Log.w(TAG, "Cannot create dao!", e);
        }
    }

    public static TestAnswerDao getInstance(){
        if (instance == null){
            instance = new TestAnswerDao();
        }
        return instance;
    }

    public void save(TestAnswerDO toSave) throws SQLException {
        dao.createOrUpdate(toSave);
    }

    /**
     * Returns the first row for the objective whose synced is false, or null when there is none.
     */
    public TestAnswerDO findUnsyncedByLearningObjectiveId(int learningObjectiveId) throws SQLException {
        return dao.queryBuilder().where().eq("learning_objective_id", learningObjectiveId).and().eq("synced", false).queryForFirst();
    }

    public List<TestAnswerDO> findUnsyncedByUserId(String userId) throws SQLException {
        return dao.queryBuilder().where().eq("user_id", userId).and().eq("synced", false).query();
    }

    /**
     * Sets synced to true on every row with this learning_objective_id, for all users and whether
     * or not the row was already synced.
     */
    public void markSynced(int learningObjectiveId) throws SQLException {
        UpdateBuilder<TestAnswerDO, Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.where().eq("learning_objective_id", learningObjectiveId);
        updateBuilder.updateColumnValue("synced", true).update();
    }

    /**
     * Returns the first row matching map_id, or null.
     */
    public TestAnswerDO findByMapId(int mapId) throws SQLException {
        return dao.queryBuilder().where().eq("map_id", mapId).queryForFirst();
    }

}
