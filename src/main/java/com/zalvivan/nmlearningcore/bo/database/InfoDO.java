/*
 * Keeps one text blob per caller-chosen key in the ORMLite "info" table. Each to...Content method
 * wraps the same data string whatever the key is. The caller must therefore use the converter that
 * matches the key it loaded.
 */
package com.zalvivan.nmlearningcore.bo.database;

import com.zalvivan.nmlearningcore.bo.AboutContent;
import com.zalvivan.nmlearningcore.bo.TermsContent;
import com.zalvivan.nmlearningcore.bo.FaqContent;
import com.zalvivan.nmlearningcore.bo.PrivacyContent;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "info")
public class InfoDO {
	@DatabaseField(columnName = "id", id = true)
	private String id;

	@DatabaseField(columnName = "data")
	private String data;

	public InfoDO() {
	}

	/**
	 * The id is stored as given, with nothing derived from it, so saving again with the same id
	 * replaces the earlier data.
	 */
	public InfoDO(String id, String data) {
		this.id = id;
		this.data = data;
	}

	public TermsContent toTermsContent() {
		return new TermsContent(data);
	}

	public PrivacyContent toPrivacyContent() {
		return new PrivacyContent(data);
	}

	public AboutContent toAboutContent() {
		return new AboutContent(data);
	}

	public FaqContent toFaqContent() {
		return new FaqContent(data);
	}

}
