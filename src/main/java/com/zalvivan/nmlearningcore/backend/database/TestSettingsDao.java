/*
 * Saves and loads TestSettingsDO rows by Integer primary key through an ORMLite Dao owned by one
 * lazily created instance.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.TestSettingsDO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class TestSettingsDao {

    private static TestSettingsDao instance;

    private static final String TAG = TestSettingsDao.class.getSimpleName();

    private Dao<TestSettingsDO, Integer> dao;

    /**
     * A failed Dao lookup is logged as a warning and leaves dao null.
     */
    private TestSettingsDao(){
        try {
            dao = DatabaseConnector.getInstance().getDao(TestSettingsDO.class);
        } catch (SQLException e) {
            Log.w(TAG, "Cannot create dao!", e);
        }
    }

    public static TestSettingsDao getInstance(){
        if (instance == null){
            instance = new TestSettingsDao();
        }
        return instance;
    }

    public void save(TestSettingsDO toSave) throws SQLException {
        dao.createOrUpdate(toSave);
    }

    /**
     * queryForId returns null when no row has this id.
     */
    public TestSettingsDO findById(Integer id) throws SQLException {
        return dao.queryForId(id);
    }

}
