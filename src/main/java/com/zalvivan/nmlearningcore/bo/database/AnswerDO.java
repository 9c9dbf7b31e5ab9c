/*
 * Maps an Answer to a row of the ORMLite "answer" table and back again. The constructor builds a
 * text key from the task id and the answer's own id, so the same answer number under two tasks
 * gives two separate rows.
 */
package com.zalvivan.nmlearningcore.bo.database;

import com.zalvivan.nmlearningcore.bo.Answer;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "answer")
public class AnswerDO {
	@DatabaseField(columnName = "id", id = true)
	private String id;

	@DatabaseField(columnName = "local_id")
	private int localId;

	@DatabaseField(columnName = "text")
	private String text;

	@DatabaseField(columnName = "task_id")
	private int taskId;

	public AnswerDO() {
	}

	public AnswerDO(int taskId, Answer answer) {
		this.id = buildId(taskId, answer.getId());
		this.localId = answer.getId();
		this.text = answer.getText();
		this.taskId = taskId;
	}

	/**
	 * Task 12 with answer 3 gives the key "12_3". toAnswer gets its id back from the separate
	 * localId column, not by parsing this key.
	 */
	public static String buildId(int taskId, int answerId) {
		return taskId + "_" + answerId;
	}

	public Answer toAnswer(){
		return new Answer(this.localId, this.text);
	}
}
