/*
 * Stores TaskAnswerDO rows through an ORMLite Dao with Integer ids, held by one lazily created
 * instance. It lists answers by the test answer or the test result they belong to.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.TaskAnswerDO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class TaskAnswerDao {

    private static TaskAnswerDao instance;

    private static final String TAG = TaskAnswerDao.class.getSimpleName();

    private Dao<TaskAnswerDO, Integer> dao;

    /**
     * On SQLException the failure is only logged, leaving dao null.
     */
    private TaskAnswerDao(){
        try {
            dao = DatabaseConnector.getInstance().getDao(TaskAnswerDO.class);
        } catch (SQLException e) {
            Log.w(TAG, "Cannot create dao!", e);
        }
    }

    public static TaskAnswerDao getInstance(){
        if (instance == null){
            instance = new TaskAnswerDao();
        }
        return instance;
    }

    /**
     * createOrUpdate inserts the row when its id is new and updates the stored row otherwise.
     */
    public void save(TaskAnswerDO toSave) throws SQLException {
        dao.createOrUpdate(toSave);
    }

    /**
     * Both finders match a single column and return every matching row, or an empty list.
     */
    public List<TaskAnswerDO> findByTestAnswerId(int testAnswerId) throws SQLException {
        return dao.queryBuilder().where()
                .eq("test_answer_id", testAnswerId).query();
    }

    public List<TaskAnswerDO> findByTestResultId(int testResultId) throws SQLException {
        return dao.queryBuilder().where()
                .eq("test_result_id", testResultId).query();
    }

}
