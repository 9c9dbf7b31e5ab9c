/*
 * Stores the answers a user chose for one task in the ORMLite "task_answer" table. The chosen
 * answer ids are a list, so they are saved as JSON text through a getter and setter pair. Rows can
 * be linked to a test answer through the constructor and to a test result through setTestResultId.
 * toTaskAnswer returns only the task id, answers and correctness.
 */
package com.zalvivan.nmlearningcore.bo.database;

import android.support.annotation.Keep;

import com.zalvivan.nmlearningcore.bo.TaskAnswer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "task_answer")
public class TaskAnswerDO {
	/**
	 * The id is generated on insert, so repeated saves of one task's answer add rows rather than
	 * replacing one.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	/**
	 * Neither constructor sets this, so it stays 0 until setTestResultId is called. That call must
	 * happen before the row is saved if the link is needed.
	 */
	@DatabaseField(columnName = "test_result_id")
	private int testResultId;

	@DatabaseField(columnName = "test_answer_id")
	private int testAnswerId;

	@DatabaseField(columnName = "task_id")
	private int taskId;

	/**
	 * Not annotated, so ORMLite fills it only through setAnswersJson when a row is loaded.
	 */
	private List<Integer> answers;

	// Stored as JSON through the getter/setter pair below
	@DatabaseField(columnName = "answers", useGetSet = true)
	private String answersJson;

	@DatabaseField(columnName = "correct")
	private boolean correct;

	public TaskAnswerDO() {
	}

	/**
	 * testAnswerId links this row to its parent test answer.
	 */
	public TaskAnswerDO(int testAnswerId, TaskAnswer answer) {
		this.testAnswerId = testAnswerId;
		this.taskId = answer.getTaskId();
		this.answers = answer.getAnswers();
		this.correct = answer.isCorrect();
	}

	/**
	 * Stores -1 in test_answer_id, a value no id generated by the database will have, to mark an
	 * answer that is tied to no test answer.
	 */
	public TaskAnswerDO(TaskAnswer taskAnswer){
		this.testAnswerId = -1;
		this.taskId = taskAnswer.getTaskId();
		this.answers = taskAnswer.getAnswers();
		this.correct = taskAnswer.isCorrect();
	}

	@Keep
	public String getAnswersJson() {
		return new Gson().toJson(this.answers);
	}

	/**
	 * The TypeToken makes Gson build a List of Integer. Stored text "null" or a null column gives
	 * a null list.
	 */
	@Keep
	public void setAnswersJson(String answersJson){
		this.answers = new Gson().fromJson(answersJson, new TypeToken<List<Integer>>() {
		}.getType());
	}

	public TaskAnswer toTaskAnswer(){
		return new TaskAnswer(this.taskId, this.answers, this.correct);
	}

	public void setTestResultId(int testResultId) {
		this.testResultId = testResultId;
	}
}
