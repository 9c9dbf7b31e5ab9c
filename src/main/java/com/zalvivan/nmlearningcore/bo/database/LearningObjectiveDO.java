/*
 * Persists one learning object for a user in the ORMLite "learning_objective" table. The
 * constructor copies the object's settings and progress and derives the row key from the objective
 * id and user id. toLearningObjective rebuilds the object from the stored columns. position and
 * synced are extra row state that the object itself never carries.
 */
package com.zalvivan.nmlearningcore.bo.database;

import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "learning_objective")
public class LearningObjectiveDO {
    /**
     * The constructor leaves this at 0, so it is set only through setPosition. toLearningObjective
     * does not return it, so it serves only the stored row.
     */
    @DatabaseField(columnName = "position")
    private int position;

    /**
     * Rows built by this class start as true, and nothing here changes the value.
     */
    @DatabaseField(columnName = "synced")
    private boolean synced = true;

    @DatabaseField(columnName = "id", id = true)
    private String id;

    /**
     * Held as text here, whereas CourseDO stores its course id as an int.
     */
    @DatabaseField(columnName = "course_id")
    private String courseId;

    @DatabaseField(columnName = "learning_objective_id")
    private int learningObjectiveId;

    @DatabaseField(columnName = "learning_object_name")
    private String learningObjectName;

    @DatabaseField(columnName = "description")
    private String description;

    @DatabaseField(columnName = "content")
    private String content;

    @DatabaseField(columnName = "completion_time")
    private int completionTime;

    @DatabaseField(columnName = "required")
    private boolean required;

    @DatabaseField(columnName = "must_pass")
    private boolean mustPass;

    @DatabaseField(columnName = "show_result")
    private boolean showResult;

    @DatabaseField(columnName = "threshold_average_percent")
    private int thresholdAveragePercent;

    @DatabaseField(columnName = "threshold_excellence_percent")
    private int thresholdExcellencePercent;

    @DatabaseField(columnName = "order_number")
    private String orderNumber;

    @DatabaseField(columnName = "show_correct_answer")
    private boolean showCorrectAnswer;

    @DatabaseField(columnName = "indicate_result")
    private boolean indicateResult;

    @DatabaseField(columnName = "type_id")
    private int typeId;

    @DatabaseField(columnName = "type_name")
    private String typeName;

    @DatabaseField(columnName = "passed")
    private boolean passed;

    @DatabaseField(columnName = "viewed")
    private boolean viewed;

    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "required_time")
    private int requiredTime;

    /**
     * The Java name differs from the column name. It is filled from getTimeSpent and is passed
     * back as the second-to-last constructor argument.
     */
    @DatabaseField(columnName = "time_spent")
    private int spentTime;
    
    /**
     * Kept separate from time_spent, and carried through both conversions.
     */
    @DatabaseField(columnName = "time_spent_offline")
    private int timeSpentOffline;

    public LearningObjectiveDO() {
    }

    /**
     * Copies every field that LearningObject exposes. courseId and userId come from the caller
     * because the object does not carry them.
     */
    public LearningObjectiveDO(String userId, String courseId, LearningObject objective) {
        this.id = buildId(userId, objective);
        this.courseId = courseId;
        this.learningObjectiveId = objective.getLearningObjectId();
        this.learningObjectName = objective.getLearningObjectName();
        this.description = objective.getDescription();
        this.content = objective.getContent();
        this.completionTime = objective.getCompletionTime();
        this.required = objective.isRequired();
        this.mustPass = objective.isMustPass();
        this.showResult = objective.isShowResult();
        this.thresholdAveragePercent = objective.getThresholdAveragePercent();
        this.thresholdExcellencePercent = objective.getThresholdExcellencePercent();
        this.orderNumber = objective.getOrderNumber();
        this.showCorrectAnswer = objective.isShowCorrectAnswer();
        this.indicateResult = objective.isIndicateResult();
        this.typeId = objective.getTypeId();
        this.typeName = objective.getTypeName();
        this.passed = objective.isPassed();
        this.viewed = objective.isViewed();
        this.userId = userId;
        this.requiredTime = objective.getRequiredTime();
        this.spentTime = objective.getTimeSpent();
        this.timeSpentOffline = objective.getTimeSpentOffline();

    }

    /**
     * Objective 31 with user "u1" gives "31_u1". The course is not part of the key, so one
     * objective under two courses for the same user maps to one row.
     */
    public static String buildId(String userId, LearningObject objective) {
        return objective.getLearningObjectId() + "_" + userId;
    }

    /**
     * The arguments are positional and must stay in the LearningObject constructor's parameter
     * order. Several are booleans or ints, so swapping two of them would still compile. The row
     * key, courseId, userId, position and synced are not passed.
     */
    public LearningObject toLearningObjective() {
        return new LearningObject(this.learningObjectiveId, this.learningObjectName, this.description, this.content, this.completionTime, this.required, this.mustPass, this.showResult, this.thresholdAveragePercent, this.thresholdExcellencePercent, this.orderNumber, this.showCorrectAnswer, this.indicateResult, this.typeId, this.typeName, this.passed, this.viewed, this.requiredTime, this.spentTime, this.timeSpentOffline);
    }

    public String getId() {
        return id;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
