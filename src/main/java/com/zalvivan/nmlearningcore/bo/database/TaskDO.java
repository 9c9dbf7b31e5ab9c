/*
 * Stores the name, type, map id and question text of a test task in the ORMLite "task" table.
 * Answers are not held here. toTask needs them passed in, for example as rebuilt from AnswerDO
 * rows, which record a task_id.
 */
package com.zalvivan.nmlearningcore.bo.database;

import com.zalvivan.nmlearningcore.bo.Answer;
import com.zalvivan.nmlearningcore.bo.Question;
import com.zalvivan.nmlearningcore.bo.Task;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "task")
public class TaskDO {
	/**
	 * The task's own id is the key, with no scope by learning objective. Saving a task with the
	 * same id under another objective overwrites the row, including its learning_objective_id.
	 */
	@DatabaseField(columnName = "id", id = true)
	private int taskId;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "type_id")
	private int typeId;

	@DatabaseField(columnName = "task_map_id")
	private int taskMapId;

	@DatabaseField(columnName = "learning_objective_id")
	private int learningObjectiveId;

	@DatabaseField(columnName = "question")
	private String question;

	public TaskDO() {
	}

	public TaskDO(int learningObjectiveId, Task task) {
		this.taskId = task.getTaskId();
		this.name = task.getName();
		this.typeId = task.getTypeId();
		this.taskMapId = task.getTaskMapId();
		this.learningObjectiveId = learningObjectiveId;
		// Only the question text is kept from the content. The answer list inside it is dropped
		// and must be stored separately.
		this.question = task.getContent().getQuestion();
	}

	/**
	 * The caller supplies the answer list, which becomes part of the rebuilt Question. An empty
	 * list gives a question with no answers.
	 */
	public Task toTask(List<Answer> answers){
		return new Task(this.taskId, this.name, this.typeId, this.taskMapId, new Question(this.question, answers));
	}

	public int getTaskId() {
		return taskId;
	}
}
