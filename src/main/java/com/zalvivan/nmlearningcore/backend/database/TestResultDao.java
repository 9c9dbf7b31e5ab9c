/*
 * Stores TestResultDO rows through an ORMLite Dao with Integer ids and tracks with a viewed flag
 * whether each result has been shown. Callers fetch an unviewed result for a learning objective,
 * then mark it viewed by its id.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.TestResultDO;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class TestResultDao {

    private static TestResultDao instance;

    private static final String TAG = TestResultDao.class.getSimpleName();

    private Dao<TestResultDO, Integer> dao;

    private TestResultDao(){
        try {
            dao = DatabaseConnector.getInstance().getDao(TestResultDO.class);
        } catch (SQLException e) {
            Log.w(TAG, "Cannot create dao!", e);
        }
    }

    public static TestResultDao getInstance(){
        if (instance == null){
            instance = new TestResultDao();
        }
        return instance;
    }

    public void save(TestResultDO toSave) throws SQLException {
        dao.createOrUpdate(toSave);
    }

    /**
     * Returns the first row with viewed false for this objective, or null if none exists or all
     * have been viewed.
     */
    public TestResultDO findUnviewedByLearningObjectiveId(int learningObjectiveId) throws SQLException {
        return dao.queryBuilder().where().eq("viewed", false).and().eq("learning_objective_id", learningObjectiveId).queryForFirst();
    }

    public void markViewed(int id) throws SQLException {
        UpdateBuilder<TestResultDO, Integer> updateBuilder = dao.updateBuilder();
        // Only the row with this id changes; an unknown id updates nothing.
        updateBuilder.where().eq("id", id);
        updateBuilder.updateColumnValue("viewed", true);
        updateBuilder.update();
    }

}
