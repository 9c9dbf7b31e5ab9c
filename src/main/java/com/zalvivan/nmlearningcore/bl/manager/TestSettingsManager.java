/*
 * Saves the settings of a test map for a learning objective, together with the map id, through
 * TestSettingsDao. Errors are logged and dropped.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.TestSettingsDao;
import com.zalvivan.nmlearningcore.bo.MapSettings;
import com.zalvivan.nmlearningcore.bo.database.TestSettingsDO;

import java.sql.SQLException;

public class TestSettingsManager {
    private static TestSettingsManager instance;
    /**
     * The log tag is CourseStore's simple name, so this class logs under that tag.
     */
    private static final String tag = CourseStore.class.getSimpleName();

    private final TestSettingsDao testSettingsDao;

    private TestSettingsManager() {
        testSettingsDao = TestSettingsDao.getInstance();
    }

    public static TestSettingsManager getInstance() {
        if (instance == null) {
            instance = new TestSettingsManager();
        }
        return instance;
    }

    public void saveTestSettings(int learningObjectiveId, int mapId, MapSettings toSave) {
        try {
            // TestManager.getTest later reads this row by learning objective id through
            // TestSettingsDao.
            testSettingsDao.save(new TestSettingsDO(learningObjectiveId, mapId, toSave));
        } catch (SQLException e) {
            Log.e(tag, "Cannot save TestSettings", e);
        }
    }
}
