/*
 * Stores the tasks of a test locally and reads them back. saveTask writes each answer through
 * AnswerStore, then the task row tagged with its learning objective id. getTasks loads an
 * objective's task rows, rebuilds each task with its answers from the same store, and shuffles
 * them. SQLExceptions are logged and swallowed.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.TaskDao;
import com.zalvivan.nmlearningcore.bo.Answer;
import com.zalvivan.nmlearningcore.bo.Task;
import com.zalvivan.nmlearningcore.bo.database.TaskDO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskManager {
	private static TaskManager instance;
	private static final String tag = TaskManager.class.getSimpleName();

	private final TaskDao taskDao;
	private final AnswerStore taskAnswerManager;

	private TaskManager() {
		taskDao = TaskDao.getInstance();
		taskAnswerManager = AnswerStore.getInstance();
	}

	/**
	 * Lazily creates the shared instance on first call.
	 */
	public static TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

    public void saveTask(int learningObjectiveId, Task toSave) {
		try {
            // Answers are written first, keyed by the task id. An SQLException stops the loop, and
            // the task row is then not written.
            for (Answer answer : toSave.getContent().getAnswers()) {
                taskAnswerManager.saveAnswer(toSave.getTaskId(), answer);
            }
            taskDao.save(new TaskDO(learningObjectiveId, toSave));
        } catch (SQLException e) {
            Log.e(tag, "Cannot save Task", e);
        }

	}

    public List<Task> getTasks(int learningObjectiveId) {
		List<Task> result = new ArrayList<>();
		try {
			List<TaskDO> tasks = taskDao.findByLearningObjectiveId(learningObjectiveId);
			for (TaskDO task : tasks) {
				result.add(task.toTask(taskAnswerManager.loadAnswers(task.getTaskId())));
			}
            // The order is random on each call. If reading fails partway, the tasks built so far
            // are returned unshuffled.
            Collections.shuffle(result);
		} catch (SQLException e) {
			Log.e(tag, "Cannot get tasks", e);
		}
		return result;
	}

}
