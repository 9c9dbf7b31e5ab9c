/*
 * Combines stored tasks and test settings into a LearningMap. saveTest stores every task of the
 * map, then its settings together with the map id, all under one learning objective id. getTest
 * rebuilds the map from the settings row and the shuffled tasks. getValidTest withholds a map that
 * already has a recorded answer.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.TestSettingsDao;
import com.zalvivan.nmlearningcore.bo.LearningMap;
import com.zalvivan.nmlearningcore.bo.Task;
import com.zalvivan.nmlearningcore.bo.database.TestSettingsDO;

import java.sql.SQLException;

public class TestManager {

	private static TestManager instance;
	public static final String tag = TestManager.class.getSimpleName();

	private final TaskManager taskManager;
	private final TestSettingsManager testSettingsManager;
	private final TestSettingsDao testDao;
	private final TestAnswerManager testAnswerManager;

	private TestManager() {
		taskManager = TaskManager.getInstance();
		testSettingsManager = TestSettingsManager.getInstance();
		testDao = TestSettingsDao.getInstance();
		testAnswerManager = TestAnswerManager.getInstance();
	}

	public static TestManager getInstance() {
		if (instance == null) {
			instance = new TestManager();
		}
		return instance;
	}

	/**
	 * Each saveTask call catches its own SQLException, as does the settings save, so a failing
	 * task does not stop the rest.
	 */
	public void saveTest(int learningObjectiveId, LearningMap toSave) {
		for (Task task : toSave.getTasks()) {
			taskManager.saveTask(learningObjectiveId, task);
		}
        testSettingsManager.saveTestSettings(learningObjectiveId, toSave.getMapId(), toSave.getSettings());
	}

	public LearningMap getTest(int learningObjectiveId) {
		LearningMap result = null;
		try {
			// The settings row is required: without it the result is null even if tasks are
			// stored.
			TestSettingsDO testSettingsDO = testDao.findById(learningObjectiveId);
			if (testSettingsDO != null) {
				result = new LearningMap(
                        testSettingsDO.getMapId(),
                        taskManager.getTasks(learningObjectiveId),
						testSettingsDO.toTestSettings());
			}
		} catch (SQLException e) {
			Log.e(tag, "Cannot get test", e);
		}
		return result;
	}

    /**
     * Example: a stored map with id 7 and an answer found for map 7 gives null. With no such
     * answer, the map is returned as getTest built it.
     */
    public LearningMap getValidTest(int learningObjectiveId) {
        LearningMap test = getTest(learningObjectiveId);
        if (test != null && testAnswerManager.getTestAnswerByMapId(test.getMapId()) != null) {
            test = null;
        }
        return test;
    }

}
