/*
 * Saves VideoDO rows and lists those of one course through an ORMLite Dao with Integer ids, shared
 * through one lazily created instance.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.VideoDO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class VideoDao {

    private static VideoDao instance;

    private static final String TAG = VideoDao.class.getSimpleName();

    private Dao<VideoDO, Integer> dao;

    /**
     * An SQLException from DatabaseConnector is logged, and dao stays null.
     */
    private VideoDao(){
        try {
            dao = DatabaseConnector.getInstance().getDao(VideoDO.class);
        } catch (SQLException e) {
            Log.w(TAG, "Cannot create dao!", e);
        }
    }

    public static VideoDao getInstance(){
        if (instance == null){
            instance = new VideoDao();
        }
        return instance;
    }

    public void save(VideoDO toSave) throws SQLException {
        dao.createOrUpdate(toSave);
    }

    /**
     * course_id is matched as a String here, unlike the int used by ReviewDao.
     */
    public List<VideoDO> findByCourseId(String courseId) throws SQLException {
        return dao.queryBuilder().where().eq("course_id", courseId).query();
    }

}
