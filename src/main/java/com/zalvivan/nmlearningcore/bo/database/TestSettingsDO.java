/*
 * Caches the test settings of a learning objective in the ORMLite "test_settings" table.
 * toTestSettings rebuilds the settings, and getMapId separately exposes the map id that
 * MapSettings does not hold.
 */
package com.zalvivan.nmlearningcore.bo.database;

import com.zalvivan.nmlearningcore.bo.MapSettings;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "test_settings")
public class TestSettingsDO {
	/**
	 * The learning objective id serves as the key, so each objective has one settings row and
	 * saving again replaces it.
	 */
	@DatabaseField(columnName = "id", id = true)
	private int id;

	@DatabaseField(columnName = "completion_time")
	private int completionTime;

	@DatabaseField(columnName = "show_correct_answer")
	private boolean showCorrectAnswer;

	@DatabaseField(columnName = "required")
	private boolean required;

	@DatabaseField(columnName = "indicate_result")
	private boolean indicateResult;

	@DatabaseField(columnName = "map_id")
	private int mapId;

	public TestSettingsDO() {
	}

	public TestSettingsDO(int learningObjectiveId, int mapId, MapSettings settings) {
		this.id = learningObjectiveId;
		this.mapId = mapId;
		this.completionTime = settings.getCompletionTime();
		this.showCorrectAnswer = settings.isShowCorrectAnswer();
		this.required = settings.isRequired();
		this.indicateResult = settings.isIndicateResult();
	}

	/**
	 * mapId is not part of the rebuilt settings, so callers that need it must use getMapId.
	 */
	public MapSettings toTestSettings(){
		return new MapSettings(this.completionTime, this.showCorrectAnswer, this.required, this.indicateResult);
	}

	public int getMapId() {
		return mapId;
	}
}
