/*
 * Stores the graded results the server returns for test answers and hands each one back for
 * display. saveTestResult writes the result record, then its task answers keyed by the record id,
 * then each learning object result for the user. getTestResult finds an unviewed result for an
 * objective, marks it viewed, and rebuilds it with its task answers.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.TestResultDao;
import com.zalvivan.nmlearningcore.bo.CourseResult;
import com.zalvivan.nmlearningcore.bo.LearningObjectResult;
import com.zalvivan.nmlearningcore.bo.TaskAnswer;
import com.zalvivan.nmlearningcore.bo.database.TestResultDO;

import java.sql.SQLException;
import java.util.ArrayList;

public class TestResultManager {
    private static TestResultManager instance;
    private static final String tag = TestResultManager.class.getSimpleName();

    private final TestResultDao testResultDao;
    private TaskAnswerStore taskAnswerManager;
    private final LearningObjectiveResultStore resultManager;

    private TestResultManager() {
        testResultDao = TestResultDao.getInstance();
        taskAnswerManager = TaskAnswerStore.getInstance();
        resultManager = LearningObjectiveResultStore.getInstance();
    }

    public static TestResultManager getInstance() {
        if (instance == null) {
            instance = new TestResultManager();
        }
        return instance;
    }

    public void saveTestResult(String userId, CourseResult toSave) {
        try {
            TestResultDO testResultDO = new TestResultDO(toSave);
            // Saved first, so that getId() provides the key for the task answers below.
            testResultDao.save(testResultDO);
            for (TaskAnswer taskAnswer : toSave.getTasks()) {
                taskAnswerManager.saveTaskAnswerForResult(testResultDO.getId(), taskAnswer);
            }
            for (LearningObjectResult result : toSave.getLearningObjectResult()) {
                resultManager.saveResult(userId, result);
            }
        } catch (SQLException e) {
            Log.e(tag, "Cannot save TestResult", e);
        }
    }

    public CourseResult getTestResult(int learningObjectiveId) {
        CourseResult result = null;
        try {
            TestResultDO testResultDO = testResultDao.findUnviewedByLearningObjectiveId(learningObjectiveId);
            if (testResultDO != null) {
                // Marked before the result is built, so the mark stands even if rebuilding then
                // fails.
                testResultDao.markViewed(testResultDO.getId());
                // The learning object results are passed as an empty list and are not loaded here.
                result = testResultDO.toTestResult(taskAnswerManager.getTaskAnswersForResult(testResultDO.getId()), new ArrayList<LearningObjectResult>());
            }
        } catch (SQLException e) {
            Log.e(tag, "Cannot get TestResult", e);
        }
        return result;
    }
}
