/*
 * Stores task answers in the local database under one of two parent ids, a test answer id or a
 * test result id, and reads them back by that id. Each save method has a matching getter:
 * saveTaskAnswer pairs with getTaskAnswers, and saveTaskAnswerForResult with
 * getTaskAnswersForResult. SQL errors are logged and not rethrown.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.TaskAnswerDao;
import com.zalvivan.nmlearningcore.bo.TaskAnswer;
import com.zalvivan.nmlearningcore.bo.database.TaskAnswerDO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskAnswerStore {

    private static final String logTag = TaskAnswerStore.class.getSimpleName();
    private static TaskAnswerStore instance;
    private final TaskAnswerDao taskAnswerDao;

    private TaskAnswerStore() {
        taskAnswerDao = TaskAnswerDao.getInstance();
    }

    public static TaskAnswerStore getInstance() {
        if (instance == null) {
            instance = new TaskAnswerStore();
        }
        return instance;
    }

    /*************************************************************/
    /**
     * Store
     */
    /*************************************************************/

    public void saveTaskAnswer(int testAnswerId, TaskAnswer toSave) {
        try {
            // The test answer id goes in through the TaskAnswerDO constructor, which is the key
            // getTaskAnswers queries on.
            taskAnswerDao.save(new TaskAnswerDO(testAnswerId, toSave));
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save TaskAnswer", e);
        }
    }

    public void saveTaskAnswerForResult(int testResultId, TaskAnswer taskAnswer) {
        try {
            // Built without a test answer id. The test result id is set afterwards and is the key
            // getTaskAnswersForResult queries on.
            TaskAnswerDO toSave = new TaskAnswerDO(taskAnswer);
            toSave.setTestResultId(testResultId);
            taskAnswerDao.save(toSave);
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save TaskAnswer", e);
        }
    }

    /*************************************************************/
    /**
     * Fetch
     */
    /*************************************************************/

    public List<TaskAnswer> getTaskAnswers(int testAnswerId) {
        // Empty when nothing matches or the query fails; never null.
        List<TaskAnswer> taskAnswers = new ArrayList<>();
        try {
            List<TaskAnswerDO> taskAnswerDOList = taskAnswerDao.findByTestAnswerId(testAnswerId);
            for (TaskAnswerDO taskAnswerDO : taskAnswerDOList) {
                taskAnswers.add(taskAnswerDO.toTaskAnswer());
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get TaskAnswers", e);
        }
        return taskAnswers;
    }

    public List<TaskAnswer> getTaskAnswersForResult(int testResultId) {
        // Same pattern as getTaskAnswers, but filtered by test result id, so it finds answers
        // written through saveTaskAnswerForResult.
        List<TaskAnswer> taskAnswers = new ArrayList<>();
        try {
            List<TaskAnswerDO> taskAnswerDOList = taskAnswerDao.findByTestResultId(testResultId);
            for (TaskAnswerDO taskAnswerDO : taskAnswerDOList) {
                taskAnswers.add(taskAnswerDO.toTaskAnswer());
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get TaskAnswers", e);
        }
        return taskAnswers;
    }

}
