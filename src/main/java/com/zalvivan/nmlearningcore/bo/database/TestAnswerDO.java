/*
 * Stores a user's submitted answer set for one learning objective in the ORMLite "test_answers"
 * table. Per-task answers are kept in other rows, so toTestAnswer takes them as a list from the
 * caller. getId provides the generated key for that link.
 */
package com.zalvivan.nmlearningcore.bo.database;

import com.zalvivan.nmlearningcore.bo.LearningObjectiveResult;
import com.zalvivan.nmlearningcore.bo.TaskAnswer;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "test_answers")
public class TestAnswerDO {
	/**
	 * ORMLite fills this on insert, so getId returns 0 until the row has been created.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	/**
	 * Every new row starts as not synced. Nothing in this class sets it to true.
	 */
	@DatabaseField(columnName = "synced")
	private boolean synced = false;

	@DatabaseField(columnName = "user_id")
	private String userId;

	@DatabaseField(columnName = "learning_objective_id")
	private int learningObjectiveId;

	@DatabaseField(columnName = "map_id")
	private int mapId;

	@DatabaseField(columnName = "time_spent")
	private int timeSpent;

	public TestAnswerDO() {
	}

	public TestAnswerDO(String userId, LearningObjectiveResult answer) {
		this.userId = userId;
		this.learningObjectiveId = answer.getLearningObjectiveId();
		this.mapId = answer.getMapId();
		this.timeSpent = answer.getTimeSpent();
	}

	/**
	 * The caller is responsible for supplying the task answers that belong to this row. This class
	 * stores none of them.
	 */
	public LearningObjectiveResult toTestAnswer(List<TaskAnswer> taskAnswerList){
		return new LearningObjectiveResult(this.learningObjectiveId, this.mapId, this.timeSpent, taskAnswerList);
	}

	public int getId() {
		return id;
	}
}
