/*
 * Keeps one per-user flag, whether to show the auto-play dialog, in the ORMLite "userInfo" table.
 */
package com.zalvivan.nmlearningcore.bo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "userInfo")
public class UserInfoDO {

	/**
	 * The user id is the key, so each user has one row and saving again overwrites the flag.
	 */
	@DatabaseField(columnName = "id", id = true)
	private String userId;

	@DatabaseField(columnName = "shouldShowAutoPlayDialog")
	private boolean shouldShowAutoPlayDialog;

	public UserInfoDO() {
	}

	public UserInfoDO(String id, boolean shouldShowAutoPlayDialog) {
		this.userId = id;
		this.shouldShowAutoPlayDialog = shouldShowAutoPlayDialog;
	}

	public boolean getShouldShowAutoPlayDialog() {
		return shouldShowAutoPlayDialog;
	}

}
