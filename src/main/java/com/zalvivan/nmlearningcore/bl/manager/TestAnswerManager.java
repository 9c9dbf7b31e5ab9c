/*
 * Keeps the answers a user gave to a test until they are sent to the server. saveTestAnswer stores
 * the answer record, then each task answer under that record's id. The read methods rebuild
 * answers from the record plus its task answers loaded through TaskAnswerStore, and setSynced
 * marks them once sent. SQLExceptions are logged, not thrown, so callers get null, a possibly
 * partial list, or no change.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.TestAnswerDao;
import com.zalvivan.nmlearningcore.bo.LearningObjectiveResult;
import com.zalvivan.nmlearningcore.bo.TaskAnswer;
import com.zalvivan.nmlearningcore.bo.database.TestAnswerDO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TestAnswerManager {
    private static TestAnswerManager instance;
    private static final String tag = TestAnswerManager.class.getSimpleName();

    private final TestAnswerDao testAnswerDao;
    private final TaskAnswerStore taskAnswerManager;

    private TestAnswerManager() {
        testAnswerDao = TestAnswerDao.getInstance();
        taskAnswerManager = TaskAnswerStore.getInstance();
    }

    public static TestAnswerManager getInstance() {
        if (instance == null) {
            instance = new TestAnswerManager();
        }
        return instance;
    }

    public void saveTestAnswer(String userId, LearningObjectiveResult answer) {
        try {
            // The record is saved first, and its id, read after save, keys each task answer below.
            TestAnswerDO testAnswerDO = new TestAnswerDO(userId, answer);
            testAnswerDao.save(testAnswerDO);
            for (TaskAnswer taskAnswer : answer.getResult()) {
                taskAnswerManager.saveTaskAnswer(testAnswerDO.getId(), taskAnswer);
            }
        } catch (SQLException e) {
            Log.e(tag, "Cannot save TestAnswer", e);
        }
    }

    /**
     * Returns null when no matching record exists or when reading fails.
     */
    public LearningObjectiveResult getTestAnswer(int learningObjectiveId) {
        LearningObjectiveResult result = null;
        try {
            TestAnswerDO testAnswerDO = testAnswerDao.findUnsyncedByLearningObjectiveId(learningObjectiveId);
            if (testAnswerDO != null) {
                result = testAnswerDO.toTestAnswer(taskAnswerManager.getTaskAnswers(testAnswerDO.getId()));
            }
        } catch (SQLException e) {
            Log.e(tag, "Cannot get TestAnswer", e);
        }
        return result;
    }

    /**
     * Returns an empty list when nothing matches. If reading fails partway, the answers rebuilt
     * before the error are still returned.
     */
    public List<LearningObjectiveResult> getTestAnswers(String userId) {
        List<LearningObjectiveResult> result = new ArrayList<>();
        try {
            List<TestAnswerDO> testAnswers = testAnswerDao.findUnsyncedByUserId(userId);
            for (TestAnswerDO testAnswer : testAnswers) {
                result.add(testAnswer.toTestAnswer(taskAnswerManager.getTaskAnswers(testAnswer.getId())));
            }
        } catch (SQLException e) {
            Log.e(tag, "Cannot get TestAnswers", e);
        }
        return result;
    }

    /**
     * Marks by learning objective id. syncPendingData calls it after the server accepts an answer.
     */
    public void setSynced(int learningObjectiveId) {
        try {
            testAnswerDao.markSynced(learningObjectiveId);
        } catch (SQLException e) {
            Log.e(tag, "Cannot set synced", e);
        }
    }

    /**
     * TestManager.getValidTest uses this: a non-null result means the map already has an answer.
     * Returns null when none is found or on error.
     */
    public LearningObjectiveResult getTestAnswerByMapId(int mapId) {
        LearningObjectiveResult result = null;
        try {
            TestAnswerDO testAnswerDO = testAnswerDao.findByMapId(mapId);
            if (testAnswerDO != null) {
                result = testAnswerDO.toTestAnswer(taskAnswerManager.getTaskAnswers(testAnswerDO.getId()));
            }
        } catch (SQLException e) {
            Log.e(tag, "Cannot set synced", e);
        }
        return result;
    }
}
