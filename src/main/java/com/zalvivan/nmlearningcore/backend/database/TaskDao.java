/*
 * Persists TaskDO rows through an ORMLite Dao with Integer ids from one lazily built instance, and
 * lists the tasks stored for one learning objective.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.TaskDO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class TaskDao {

    private static TaskDao instance;

    private static final String TAG = TaskDao.class.getSimpleName();

    private Dao<TaskDO, Integer> dao;

    private TaskDao(){
        try {
            dao = DatabaseConnector.getInstance().getDao(TaskDO.class);
        } catch (SQLException e) {
            Log.w(TAG, "Cannot create dao!", e);
        }
    }

    /**
     * The first call builds the instance and fetches the Dao; later calls return that same object.
     */
    public static TaskDao getInstance(){
        if (instance == null){
            instance = new TaskDao();
        }
        return instance;
    }

    public void save(TaskDO toSave) throws SQLException {
        dao.createOrUpdate(toSave);
    }

    /**
     * Filters only on learning_objective_id and returns all matching rows.
     */
    public List<TaskDO> findByLearningObjectiveId(int learningObjectiveId) throws SQLException {
        return dao.queryBuilder().where().eq("learning_objective_id", learningObjectiveId).query();
    }

}
