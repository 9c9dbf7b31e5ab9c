/*
 * Caches one user's review of a course in the ORMLite "review" table. The key is derived from the
 * course id and a normalised user name, so saving again overwrites that user's earlier review.
 * toReview returns the review without its course id.
 */
package com.zalvivan.nmlearningcore.bo.database;

import com.zalvivan.nmlearningcore.bo.CourseReview;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "review")
public class ReviewDO {
	@DatabaseField(columnName = "id", id = true)
	private String id;

	@DatabaseField(columnName = "user_name")
	private String userName;

	@DatabaseField(columnName = "course_avg_rate")
	private float courseAvgRate;

	@DatabaseField(columnName = "user_comment")
	private String userComment;

	@DatabaseField(columnName = "course_id")
	private int courseId;

	public ReviewDO() {
	}

	public ReviewDO(int courseId, CourseReview review) {
		this.id = buildId(courseId, review.getUserName());
		this.userName = review.getUserName();
		this.courseAvgRate = review.getCourseAvgRate();
		this.userComment = review.getUserComment();
		this.courseId = courseId;
	}

	/**
	 * The regex drops every non-word character, then the text is lowercased. For course 9, "Ann
	 * Lee!" becomes "9_annlee". Names that differ only in case, spaces or punctuation therefore
	 * collide in one row. A null name throws a NullPointerException here.
	 */
	public static String buildId(int courseId, String userName) {
		return courseId + "_" + userName.replaceAll("[\\W]", "").toLowerCase().trim();
	}

	public CourseReview toReview() {
		return new CourseReview(this.userName, this.courseAvgRate, this.userComment);
	}

}
