/*
 * Keeps the score and state of one learning object for a user in the ORMLite
 * "learning_objective_result" table. The constructor copies these from a LearningObjectResult. The
 * percentage and state setters let a loaded row be changed and saved back.
 */
package com.zalvivan.nmlearningcore.bo.database;

import com.zalvivan.nmlearningcore.bo.LearningObjectResult;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "learning_objective_result")
public class LearningObjectiveResultDO {

    /**
     * The database assigns this id on insert, so saving two results for the same user and object
     * creates two rows rather than replacing one. Finding an existing row has to go by user_id and
     * learning_object.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "learning_object")
    private int learningObject;

    @DatabaseField(columnName = "percentage")
    private float percentage;

    /**
     * Stored as free text exactly as received, with no check on its value.
     */
    @DatabaseField(columnName = "state")
    private String state;

    public LearningObjectiveResultDO() {
    }

    public LearningObjectiveResultDO(String userId, LearningObjectResult learningObjectResult) {
        this.userId = userId;
        this.learningObject = learningObjectResult.getLearningObject();
        this.percentage = learningObjectResult.getPercentage();
        this.state = learningObjectResult.getState();
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
