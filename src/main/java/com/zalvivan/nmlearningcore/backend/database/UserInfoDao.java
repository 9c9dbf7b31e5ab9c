/*
 * Keeps one UserInfoDO row per user, keyed by the user id that ServerGateway has stored, recording
 * whether the auto-play dialog should be shown. Save and lookup both resolve that id from the
 * Context on each call.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.content.Context;
import android.util.Log;

import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bo.database.UserInfoDO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class UserInfoDao {

    private static final String TAG = UserInfoDao.class.getSimpleName();

    /**
     * Created eagerly when the class is initialized, so the Dao is fetched then rather than on
     * first use.
     */
    private static UserInfoDao instance = new UserInfoDao();

    private Dao<UserInfoDO, String> dao;

    public static UserInfoDao getInstance(){
        return instance;
    }

    private UserInfoDao(){
        try {
            dao = DatabaseConnector.getInstance().getDao(UserInfoDO.class);
        } catch (SQLException e) {
            Log.w(TAG, "Cannot create dao!", e);
        }
    }

    /**
     * The row key is the stored user id, so saving again replaces the earlier flag
     * instead of adding a row.
     */
    public void save(Context context, boolean shouldShowAutoPlayDialog) throws SQLException {
        UserInfoDO userInfo = new UserInfoDO(getStoredUserId(context), shouldShowAutoPlayDialog);
        dao.createOrUpdate(userInfo);
    }

    /**
     * Returns null when nothing has been saved for the current user id.
     */
    public UserInfoDO findForCurrentUser(Context context) throws SQLException {
        return dao.queryForId(getStoredUserId(context));
    }


    private String getStoredUserId(Context context){
        return ServerGateway.getInstance().getStoredUserId(context);
    }



}
