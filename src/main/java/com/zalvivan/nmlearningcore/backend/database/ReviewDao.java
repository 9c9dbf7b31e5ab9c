/*
 * Reads and writes ReviewDO rows through an ORMLite Dao keyed by String, held in one lazily
 * created instance. Saves insert or update by id, and lookups filter on the course_id column.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.ReviewDO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class ReviewDao {

    private static ReviewDao instance;

    private static final String TAG = ReviewDao.class.getSimpleName();

    private Dao<ReviewDO, String> dao;

    /**
     * If DatabaseConnector cannot supply the Dao, the warning is logged and dao stays null.
     */
    private ReviewDao(){
        try {
            dao = DatabaseConnector.getInstance().getDao(ReviewDO.class);
        } catch (SQLException e) {
            Log.w(TAG, "Cannot create dao!", e);
        }
    }

    public static ReviewDao getInstance(){
        if (instance == null){
            instance = new ReviewDao();
        }
        return instance;
    }

    public void save(ReviewDO toSave) throws SQLException {
        dao.createOrUpdate(toSave);
    }

    public List<ReviewDO> findByCourseId(int courseId) throws SQLException {
        return dao.queryBuilder().where().eq("course_id", courseId).query();
    }

}
