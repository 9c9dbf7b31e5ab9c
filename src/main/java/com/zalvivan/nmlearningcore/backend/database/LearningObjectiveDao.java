/*
 * Reads and updates learning objective rows through a singleton ORMLite Dao that needs
 * DatabaseConnector.init first. Besides save and id lookup, it tracks two kinds of pending work
 * per user. markViewed sets a row viewed and clears synced, findUnsynced lists such rows, and
 * markSynced sets synced again. Offline time is stored with setOfflineTimeSpent, collected with
 * findWithOfflineTime and zeroed with resetOfflineTime.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveDO;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class LearningObjectiveDao {

    private static LearningObjectiveDao instance;
    private static final String tag = LearningObjectiveDao.class.getSimpleName();

    private Dao<LearningObjectiveDO, String> dao;

    private LearningObjectiveDao() {
        try {
            dao = DatabaseConnector.getInstance().getDao(LearningObjectiveDO.class);
        } catch (SQLException e) {
            Log.w(tag, "Cannot create dao!", e);
        }
    }

    public static LearningObjectiveDao getInstance() {
        if (instance == null) {
            instance = new LearningObjectiveDao();
        }
        return instance;
    }

    public void save(LearningObjectiveDO learningObjective) throws SQLException {
        dao.createOrUpdate(learningObjective);
    }

    public LearningObjectiveDO findById(String id) throws SQLException {
        return dao.queryForId(id);
    }

    /**
     * Results come back in ascending order of the position column.
     */
    public List<LearningObjectiveDO> findByCourseId(String courseId) throws SQLException {
        return dao.queryBuilder()
                  .orderBy("position", true)
                  .where()
                  .eq("course_id", courseId)
                  .query();
    }

    /**
     * Updates only the viewed and synced columns of the matching row, without loading the object.
     * Clearing synced is what makes findUnsynced return the row until markSynced runs. An unknown
     * id changes nothing.
     */
    public void markViewed(String id) throws SQLException {
        UpdateBuilder<LearningObjectiveDO, String> builder = dao.updateBuilder();
        builder.updateColumnValue("viewed", true).updateColumnValue("synced", false).where().eq("id", id);
        builder.update();
    }

    public void markSynced(String id) throws SQLException {
        UpdateBuilder<LearningObjectiveDO, String> builder = dao.updateBuilder();
        builder.updateColumnValue("synced", true).where().eq("id", id);
        builder.update();
    }

    public List<LearningObjectiveDO> findUnsynced(String userId) throws SQLException {
        return dao.queryBuilder()
                  .where()
                  .eq("user_id", userId)
                  .and()
                  .eq("synced", false)
                  .query();
    }

    /**
     * Setting the column to 0 drops the row out of findWithOfflineTime, since that query needs a
     * value above 0.
     */
    public void resetOfflineTime(String id) throws SQLException {
        UpdateBuilder<LearningObjectiveDO, String> builder = dao.updateBuilder();
        builder.updateColumnValue("time_spent_offline", 0)
               .where()
               .eq("id", id);
        builder.update();
    }

    public List<LearningObjectiveDO> findWithOfflineTime(String userId) throws SQLException {
        return dao.queryBuilder()
                  .where()
                  .eq("user_id", userId)
                  .and()
                  .gt("time_spent_offline", 0)
                  .query();
    }

    /**
     * Overwrites the stored value rather than adding to it. A value of 0 or less keeps the row out
     * of findWithOfflineTime.
     */
    public void setOfflineTimeSpent(String id, int timeSpentOffline) throws SQLException {
        UpdateBuilder<LearningObjectiveDO, String> builder = dao.updateBuilder();
        builder.updateColumnValue("time_spent_offline", timeSpentOffline)
                .where()
                .eq("id", id);
        builder.update();
    }
}
