/*
 * Saves and loads answers in the local database, keyed by task id, converting between Answer and
 * AnswerDO through a shared AnswerDao. Database errors are logged and swallowed, so callers never
 * see an SQLException.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.AnswerDao;
import com.zalvivan.nmlearningcore.bo.Answer;
import com.zalvivan.nmlearningcore.bo.database.AnswerDO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AnswerStore {

    private static final String logTag = AnswerStore.class.getSimpleName();
    private static AnswerStore instance;
    private final AnswerDao answerDao;

    private AnswerStore() {
        answerDao = AnswerDao.getInstance();
    }

    public static AnswerStore getInstance() {
        if (instance == null) {
            instance = new AnswerStore();
        }
        return instance;
    }

    /*************************************************************/
    /**
     * Store
     */
    /*************************************************************/

    public void saveAnswer(int taskId, Answer toSave) {
        try {
            // The task id is carried inside the AnswerDO; if the save fails the answer is simply
            // not stored and the caller is not told.
            answerDao.save(new AnswerDO(taskId, toSave));
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save Answer", e);
        }
    }

    /*************************************************************/
    /**
     * Fetch
     */
    /*************************************************************/

    public List<Answer> loadAnswers(int taskId) {
        // Created before the query so a failed lookup still returns an empty list, not null;
        // callers cannot tell an error apart from a task with no answers.
        List<Answer> answers = new ArrayList<>();
        try {
            List<AnswerDO> answerDOs = answerDao.findByTaskId(taskId);
            for (AnswerDO answerDO : answerDOs) {
                answers.add(answerDO.toAnswer());
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot load answers", e);
        }
        return answers;
    }
}
