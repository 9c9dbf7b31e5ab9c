/*
 * Wraps an ORMLite Dao for the course table in a lazily created singleton that depends on
 * DatabaseConnector.init having run. Rows are written with createOrUpdate, so saving a course
 * whose id already exists replaces that row. Reads are by primary key or by user_id.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.CourseDO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class CourseDao {

    private static CourseDao instance;
    private static final String tag = CourseDao.class.getSimpleName();

    private Dao<CourseDO, String> dao;

    private CourseDao() {
        try {
            dao = DatabaseConnector.getInstance().getDao(CourseDO.class);
        } catch (SQLException e) {
            Log.e(tag, "Cannot create dao!", e);
        }
    }

    public static CourseDao getInstance() {
        if (instance == null) {
            instance = new CourseDao();
        }
        return instance;
    }

    public void save(CourseDO course) throws SQLException {
        dao.createOrUpdate(course);
    }

    /**
     * Each course is written in its own call, so a failure part way through leaves the earlier
     * courses saved.
     */
    public void saveAll(List<CourseDO> courses) throws SQLException {
        for (CourseDO course : courses) {
            dao.createOrUpdate(course);
        }
    }

    public List<CourseDO> findByUserId(String userId) throws SQLException {
        return dao.queryBuilder()
                  .where()
                  .eq("user_id", userId)
                  .query();
    }

    /**
     * Returns null when no course has this id.
     */
    public CourseDO findById(String id) throws SQLException {
        return dao.queryForId(id);
    }

}
