/*
 * Stores the outcome of a test or exam in the ORMLite "test_result" table. The constructor copies
 * the scalar results from a CourseResult. toTestResult rebuilds it using task answers and
 * per-objective results that the caller loads from their own tables. getId gives the generated key
 * those related rows can point to.
 */
package com.zalvivan.nmlearningcore.bo.database;

import com.zalvivan.nmlearningcore.bo.CourseResult;
import com.zalvivan.nmlearningcore.bo.LearningObjectResult;
import com.zalvivan.nmlearningcore.bo.TaskAnswer;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "test_result")
public class TestResultDO {
	/**
	 * Generated on insert, so every save of a new result adds a row. getId returns 0 before then.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	/**
	 * New results start as not viewed. This class never changes the flag.
	 */
	@DatabaseField(columnName = "viewed")
	private boolean viewed = false;

	@DatabaseField(columnName = "time_spent")
	private int timeSpent;

	@DatabaseField(columnName = "result")
	private String result;

	@DatabaseField(columnName = "percentage")
	private float percentage;

	@DatabaseField(columnName = "is_exam")
	private boolean isExam;

	@DatabaseField(columnName = "certificate_token")
	private String certificateToken;

	@DatabaseField(columnName = "learning_objective_id")
	private int learningObjectiveId;

	public TestResultDO() {
	}

	/**
	 * The task answers and objective results in the CourseResult are not stored here. They must be
	 * saved separately, for example as TaskAnswerDO rows whose test result id is set from getId
	 * after this row is inserted.
	 */
	public TestResultDO(CourseResult courseResult){
		this.timeSpent = courseResult.getTimeSpent();
		this.result = courseResult.getResult();
		this.percentage = courseResult.getPercentage();
		this.isExam = courseResult.isExam();
		this.certificateToken = courseResult.getCertificateToken();
		this.learningObjectiveId = courseResult.getLearningObjectiveId();
	}

	/**
	 * The two lists are passed straight into the result. Their order and content are whatever the
	 * caller loaded.
	 */
	public CourseResult toTestResult(List<TaskAnswer> tasks, List<LearningObjectResult> learningObjectiveResultList){
		return new CourseResult(this.timeSpent, this.result, this.percentage, this.isExam, this.certificateToken, this.learningObjectiveId, tasks, learningObjectiveResultList);
	}

	public int getId() {
		return id;
	}
}
