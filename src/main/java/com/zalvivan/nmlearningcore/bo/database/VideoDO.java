/*
 * Stores the video URL of a learning objective in the ORMLite "video" table, with the course id
 * alongside it. toVideo rebuilds only the objective id and URL, leaving the course id out.
 */
package com.zalvivan.nmlearningcore.bo.database;

import com.zalvivan.nmlearningcore.bo.LearningObjectVideo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "video")
public class VideoDO {
	@DatabaseField(columnName = "course_id")
	private String courseId;

	/**
	 * Keyed by learning objective id, so each objective has at most one video row. Saving under
	 * another course overwrites course_id.
	 */
	@DatabaseField(columnName = "id", id = true)
	private int id;//LearningObjectiveId

	@DatabaseField(columnName = "url")
	private String url;

	public VideoDO() {
		//Empty constructor for ORMLite
	}

	public VideoDO(String courseId, LearningObjectVideo video) {
		this.courseId = courseId;
		this.id = video.getLearningObjectId();
		this.url = video.getUrl();
	}

	public LearningObjectVideo toVideo() {
		return new LearningObjectVideo(this.id, this.url);
	}
}
