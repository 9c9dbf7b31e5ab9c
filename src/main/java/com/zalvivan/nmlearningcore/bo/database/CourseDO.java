/*
 * Stores a Course as one row of the ORMLite "course" table, scoped to a user. The constructor
 * copies every course field and derives a per-user key, and toCourseDetails copies them back into
 * a fresh Course. The licence-type list cannot be a column itself, so ORMLite reads and writes it
 * as JSON text through a getter and setter pair. That pair fills the plain list field that the two
 * copy methods use.
 */
package com.zalvivan.nmlearningcore.bo.database;

import android.support.annotation.Keep;

import com.zalvivan.nmlearningcore.bo.Course;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "course")
public class CourseDO {
	@DatabaseField(columnName = "id", id = true)
	private String id;

	@DatabaseField(columnName = "user_id")
	private String userId;

	@DatabaseField(columnName = "course_id")
	private int courseId;

	@DatabaseField(columnName = "course_name")
	private String courseName;

	@DatabaseField(columnName = "course_credits")
	private float courseCredits;

	@DatabaseField(columnName = "course_price")
	private float coursePrice;

	@DatabaseField(columnName = "app_store_code")
	private String appStoreCode;

	@DatabaseField(columnName = "validity_end_date")
	private Date validityEndDate;

	@DatabaseField(columnName = "validity_start_date")
	private Date validityStartDate;

	@DatabaseField(columnName = "course_avg_rate")
	private float courseAvgRate;

	@DatabaseField(columnName = "course_status")
	private String courseStatus;

	@DatabaseField(columnName = "course_description")
	private String courseDescription;

	@DatabaseField(columnName = "course_review_count")
	private int courseReviewCount;

	@DatabaseField(columnName = "course_chances_left")
	private int courseChancesLeft;

	@DatabaseField(columnName = "history_id")
	private int historyId;

	@DatabaseField(columnName = "promotion_price")
	private float promotionPrice;

	@DatabaseField(columnName = "version_number")
	private String versionNumber;

	@DatabaseField(columnName = "certificate")
	private String certificate;

	@DatabaseField(columnName = "order")
	private int order;

	// Stored as JSON through the getter/setter pair below
	@DatabaseField(columnName = "acceptable_licence_type_ids", useGetSet = true)
	private String acceptableLicenceTypeIdsJson;

	private List<Integer> acceptableLicenceTypeIds;

	public CourseDO() {
	}

	/**
	 * Keying on user plus course means that saving the same course again for one user targets the
	 * same row, while another user gets a row of their own.
	 */
	public CourseDO(String userId, Course course) {
		this.id = buildId(userId, course.getCourseId());
		this.userId = userId;
		this.courseId = course.getCourseId();
		this.courseName = course.getCourseName();
		this.courseCredits = course.getCourseCredits();
		this.coursePrice = course.getCoursePrice();
		this.appStoreCode = course.getAppStoreCode();
		this.validityEndDate = course.getValidityEndDate();
		this.validityStartDate = course.getValidityStartDate();
		this.courseAvgRate = course.getCourseAvgRate();
		this.courseStatus = course.getCourseStatus();
		this.courseDescription = course.getCourseDescription();
		this.courseReviewCount = course.getCourseReviewCount();
		this.courseChancesLeft = course.getCourseChancesLeft();
		this.historyId = course.getHistoryId();
		this.promotionPrice = course.getPromotionPrice();
		this.versionNumber = course.getVersionNumber();
		this.certificate = course.getCertificate();
		this.order = course.getOrder();
		this.acceptableLicenceTypeIds = course.getAcceptableLicenceTypeIds();
	}

	/**
	 * User "u1" with course 7 gives "u1_7". Unlike HistoryDO, this key puts the user first.
	 */
	public static String buildId(String userId, int courseId) {
		return userId + "_" + courseId;
	}

	@Keep
	public String getAcceptableLicenceTypeIdsJson() {
		return new Gson().toJson(acceptableLicenceTypeIds);
	}

	/**
	 * Called by ORMLite when loading the row. The TypeToken tells Gson to build a List of Integer
	 * rather than a list of doubles. Stored text "null" or a null column leaves the list null.
	 */
	@Keep
	public void setAcceptableLicenceTypeIdsJson(String acceptableLicenceTypeIdsJson){
		this.acceptableLicenceTypeIds = new Gson().fromJson(acceptableLicenceTypeIdsJson, new TypeToken<List<Integer>>() {
		}.getType());
	}

	public String getId() {
		return id;
	}

	/**
	 * Mirrors the constructor field by field, except that the row key and userId are not set on
	 * the Course. When adding a course field, update both methods and add a column.
	 */
	public Course toCourseDetails() {
		Course course = new Course();

		course.setCourseId(this.courseId);
		course.setCourseName(this.courseName);
		course.setCourseCredits(this.courseCredits);
		course.setCoursePrice(this.coursePrice);
		course.setAppStoreCode(this.appStoreCode);
		course.setValidityEndDate(this.validityEndDate);
		course.setValidityStartDate(this.validityStartDate);
		course.setCourseAvgRate(this.courseAvgRate);
		course.setCourseStatus(this.courseStatus);
		course.setCourseDescription(this.courseDescription);
		course.setCourseReviewCount(this.courseReviewCount);
		course.setCourseChancesLeft(this.courseChancesLeft);
		course.setHistoryId(this.historyId);
		course.setPromotionPrice(this.promotionPrice);
		course.setVersionNumber(this.versionNumber);
		course.setCertificate(this.certificate);
		course.setOrder(this.order);
		course.setAcceptableLicenceTypeIds(this.acceptableLicenceTypeIds);

		return course;
	}
}
