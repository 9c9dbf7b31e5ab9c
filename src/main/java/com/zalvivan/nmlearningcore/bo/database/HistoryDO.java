/*
 * Records one exam outcome for a user and course in the ORMLite "history" table. The constructor
 * derives the key from user, course and solving time, so each distinct attempt time gets its own
 * row. toHistoryRecord returns only the result values, without the user or course ids.
 */
package com.zalvivan.nmlearningcore.bo.database;

import com.zalvivan.nmlearningcore.bo.ExamResult;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "history")
public class HistoryDO {
	@DatabaseField(columnName = "id", id = true)
	private String id;

	@DatabaseField(columnName = "course_id")
	private int courseId;

	@DatabaseField(columnName = "user_id")
	private String userId;

	@DatabaseField(columnName = "passed")
	private boolean passed;

	@DatabaseField(columnName = "solving_date")
	private Date solvingDate;

	@DatabaseField(columnName = "certificate")
	private String certificate;

	public HistoryDO() {
	}

	public HistoryDO(String userId, int courseId, ExamResult history) {
		this.id = buildId(userId, courseId, history.getSolvingDate());
		this.courseId = courseId;
		this.userId = userId;
		this.passed = history.getPassed();
		this.solvingDate = history.getSolvingDate();
		this.certificate = history.getCertificate();
	}

	/**
	 * Course 5, user "u1" and a date at 1000 ms since the epoch give "5_u1_1000". Every attempt
	 * with a null date for the same user and course shares the key "5_u1_null", so those attempts
	 * overwrite one another.
	 */
	private static String buildId(String userId, int courseId, Date solvingDate) {
		return courseId + "_" + userId + "_" + (solvingDate != null ? String.valueOf(solvingDate.getTime()) : "null");
	}

	public ExamResult toHistoryRecord() {
		return new ExamResult(this.passed, this.solvingDate, this.certificate);
	}
}
