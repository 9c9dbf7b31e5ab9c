/*
 * Links a download id to the learning objective it belongs to, in the ORMLite "ongoing_download"
 * table. This lets a download id be traced back to its objective.
 */
package com.zalvivan.nmlearningcore.bo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ongoing_download")
public class OngoingDownloadDO {

	@DatabaseField(columnName = "learning_objective_id")
	private int learningObjectiveId;

	/**
	 * The download id is the key, so each download has one row. Several downloads can point at the
	 * same objective.
	 */
	@DatabaseField(columnName = "download_id", id = true)
	private long downloadId;

	public OngoingDownloadDO() {
	}

	public OngoingDownloadDO(long downloadId, int learningObjectiveId) {
		this.learningObjectiveId = learningObjectiveId;
		this.downloadId = downloadId;
	}

	public int getLearningObjectiveId() {
		return learningObjectiveId;
	}

	public long getDownloadId() {
		return downloadId;
	}
}
