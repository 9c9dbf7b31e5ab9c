/*
 * Keeps one ORMLite Dao for the info table, created on the first getInstance call after
 * DatabaseConnector.init. It offers insert-or-update by id and lookup by id.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.InfoDO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class InfoDao {

    private static InfoDao instance;
    private static final String tag = InfoDao.class.getSimpleName();

    private Dao<InfoDO, String> dao;

    private InfoDao() {
        try {
            dao = DatabaseConnector.getInstance().getDao(InfoDO.class);
        } catch (SQLException e) {
            Log.w(tag, "Cannot create dao!", e);
        }
    }

    public static InfoDao getInstance() {
        if (instance == null) {
            instance = new InfoDao();
        }
        return instance;
    }

    public void save(InfoDO info) throws SQLException {
        dao.createOrUpdate(info);
    }

    /**
     * Returns null when no info row has this id.
     */
    public InfoDO findById(String id) throws SQLException {
        return dao.queryForId(id);
    }

}
