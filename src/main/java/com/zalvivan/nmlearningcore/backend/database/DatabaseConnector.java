/*
 * Owns the app's single SQLite database through ORMLite and builds or migrates its schema. init
 * must run before getInstance, which every Dao class calls to get its table access. A fresh
 * install runs onCreate, which creates every table at the current schema. An existing database
 * runs onUpgrade, which replays one numbered step for each version between the stored one and the
 * current one. migrateTable serves the steps that rename columns by copying a table into a freshly
 * created one.
 */
package com.zalvivan.nmlearningcore.backend.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvivan.nmlearningcore.bo.database.AnswerDO;
import com.zalvivan.nmlearningcore.bo.database.CourseDO;
import com.zalvivan.nmlearningcore.bo.database.HistoryDO;
import com.zalvivan.nmlearningcore.bo.database.InfoDO;
import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveDO;
import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveResultDO;
import com.zalvivan.nmlearningcore.bo.database.OngoingDownloadDO;
import com.zalvivan.nmlearningcore.bo.database.ReviewDO;
import com.zalvivan.nmlearningcore.bo.database.TaskAnswerDO;
import com.zalvivan.nmlearningcore.bo.database.TaskDO;
import com.zalvivan.nmlearningcore.bo.database.TestAnswerDO;
import com.zalvivan.nmlearningcore.bo.database.TestResultDO;
import com.zalvivan.nmlearningcore.bo.database.TestSettingsDO;
import com.zalvivan.nmlearningcore.bo.database.UserInfoDO;
import com.zalvivan.nmlearningcore.bo.database.VideoDO;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseConnector extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes onUpgrade run for existing installs. The step from version N to
     * N+1 is case N, so moving to 9 needs a case 8 plus the matching change in onCreate.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "data";

    private static final String tag = DatabaseConnector.class.getSimpleName();
    private static DatabaseConnector instance;

    /**
     * OpenHelperManager builds the helper through this Context constructor, which opens the
     * database file named data at DATABASE_VERSION.
     */
    public DatabaseConnector(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Throws the unchecked DatabaseException instead of returning null when init has not run, so a
     * Dao class created too early fails in its constructor rather than in its catch block.
     */
    public static DatabaseConnector getInstance() {
        if (instance == null) {
            throw new DatabaseException("Database not initialized! Call DatabaseConnector#init(Context context) first.");
        }

        return instance;
    }

    /**
     * Only the first call takes effect, and later calls, even with another Context, keep the
     * existing helper. Passing the application context keeps the helper from holding on to an
     * activity.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = OpenHelperManager.getHelper(context.getApplicationContext(), DatabaseConnector.class);
        }
    }

    /**
     * Runs only when the database file does not exist yet, and onUpgrade is then not called. This
     * list therefore has to contain every table the upgrade steps produce, in their newest form.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, LearningObjectiveResultDO.class);
            TableUtils.createTableIfNotExists(connectionSource, OngoingDownloadDO.class);

            TableUtils.createTableIfNotExists(connectionSource, CourseDO.class);
            TableUtils.createTableIfNotExists(connectionSource, VideoDO.class);
            TableUtils.createTableIfNotExists(connectionSource, LearningObjectiveDO.class);
            TableUtils.createTableIfNotExists(connectionSource, ReviewDO.class);
            TableUtils.createTableIfNotExists(connectionSource, HistoryDO.class);
            TableUtils.createTableIfNotExists(connectionSource, TaskDO.class);
            TableUtils.createTableIfNotExists(connectionSource, AnswerDO.class);
            TableUtils.createTableIfNotExists(connectionSource, TestSettingsDO.class);
            TableUtils.createTableIfNotExists(connectionSource, TestAnswerDO.class);
            TableUtils.createTableIfNotExists(connectionSource, TaskAnswerDO.class);
            TableUtils.createTableIfNotExists(connectionSource, TestResultDO.class);
            TableUtils.createTableIfNotExists(connectionSource, InfoDO.class);
            TableUtils.createTableIfNotExists(connectionSource, UserInfoDO.class);
        } catch (SQLException e) {
            Log.e(DatabaseConnector.class.getName(), "Can't create database", e);
            // Wrapping the error in DatabaseException lets it leave this override, whose signature
            // cannot throw SQLException.
            throw new DatabaseException(e);
        }
    }

    /**
     * Applies steps in order from oldVersion up to newVersion minus one. For example, with a
     * stored version of 5 and DATABASE_VERSION 8, currentVersion takes the values 5, 6 and 7. The
     * course table is then rebuilt, three learning_objective columns are added and the user info
     * table is created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        for (int currentVersion = oldVersion; currentVersion < newVersion; currentVersion++) {
            try {
                switch (currentVersion) {
                    // createTableIfNotExists leaves any table that is already present untouched,
                    // so its rows are kept.
                    case 1:
                        TableUtils.createTableIfNotExists(connectionSource, CourseDO.class);
                        TableUtils.createTableIfNotExists(connectionSource, VideoDO.class);
                        TableUtils.createTableIfNotExists(connectionSource, LearningObjectiveDO.class);
                        TableUtils.createTableIfNotExists(connectionSource, ReviewDO.class);
                        TableUtils.createTableIfNotExists(connectionSource, HistoryDO.class);
                        TableUtils.createTableIfNotExists(connectionSource, TaskDO.class);
                        TableUtils.createTableIfNotExists(connectionSource, AnswerDO.class);
                        TableUtils.createTableIfNotExists(connectionSource, TestSettingsDO.class);
                        TableUtils.createTableIfNotExists(connectionSource, TestAnswerDO.class);
                        TableUtils.createTableIfNotExists(connectionSource, TaskAnswerDO.class);
                        TableUtils.createTableIfNotExists(connectionSource, TestResultDO.class);
                        break;
                    case 2:
                        TableUtils.createTableIfNotExists(connectionSource, InfoDO.class);
                        // SQLite's ADD COLUMN keeps the existing rows, which get NULL in the new
                        // user_id column.
                        database.execSQL("ALTER TABLE test_answers ADD COLUMN user_id TEXT");

                        // The learning objective table is dropped and recreated instead of
                        // altered, so its stored rows are lost at this step. With false as the
                        // third argument, a failed drop throws instead of being ignored.
                        TableUtils.dropTable(connectionSource, LearningObjectiveDO.class, false);
                        TableUtils.createTableIfNotExists(connectionSource, LearningObjectiveDO.class);
                        break;
                    case 3:
                        // Each call here rebuilds one table so that its camelCase columns get the
                        // snake_case names the new table uses. The first list names columns of the
                        // old table and the second the matching columns of the new one, paired by
                        // position; for example, localId is copied into local_id.
                        migrateTable(
                                    database,
                                    connectionSource,
                                    AnswerDO.class,
                                        "id,localId,text,task_id",
                                        "id,local_id,text,task_id");

                        // "order" is quoted in both lists because ORDER is an SQL keyword.
                        migrateTable(
                                    database,
                                    connectionSource,
                                    CourseDO.class,
                                            "id, user_id, courseId, courseName, courseCredits, coursePrice, " +
                                            "appStoreCode, validityEndDate, validityStartDate, courseAvgRate, " +
                                            "courseStatus, courseDescription, courseReviewCount, courseChancesLeft, " +
                                            "historyId, promotionPrice, versionNumber, certificate, \"order\"",
                                            "id, user_id, course_id, course_name, course_credits, course_price, " +
                                            "app_store_code, validity_end_date, validity_start_date, course_avg_rate, " +
                                            "course_status, course_description, course_review_count, course_chances_left, " +
                                            "history_id, promotion_price, version_number, certificate, \"order\"");

                        migrateTable(
                                    database,
                                    connectionSource,
                                    ReviewDO.class,
                                            "id, userName, courseAvgRate, userComment, course_id",
                                            "id, user_name, course_avg_rate, user_comment, course_id");

                        // In the task table the old task_id column becomes the new id column.
                        migrateTable(
                                    database,
                                    connectionSource,
                                    TaskDO.class,
                                            "task_id, name, type_id, task_map_id, question, learning_objective_id",
                                            "id, name, type_id, task_map_id, question, learning_objective_id");

                        migrateTable(
                                    database,
                                    connectionSource,
                                    TestSettingsDO.class,
                                            "id, completion_time, show_correct_answer, required, indicate_result, mapId",
                                            "id, completion_time, show_correct_answer, required, indicate_result, map_id");
                        break;
                    case 4:
                        database.execSQL("ALTER TABLE course ADD COLUMN acceptable_licence_type_ids TEXT");
                        break;
                    case 5:
                        // Both lists are identical, so this step rebuilds the course table from
                        // the current CourseDO definition and copies only the listed columns
                        // across under unchanged names.
                        migrateTable(
                                database,
                                connectionSource,
                                CourseDO.class,
                                "id, user_id, course_id, course_name, course_credits, course_price, " +
                                    "app_store_code, validity_end_date, validity_start_date, course_avg_rate, " +
                                    "course_status, course_description, course_review_count, course_chances_left, " +
                                    "history_id, promotion_price, version_number, certificate, \"order\"",
                                "id, user_id, course_id, course_name, course_credits, course_price, " +
                                        "app_store_code, validity_end_date, validity_start_date, course_avg_rate, " +
                                        "course_status, course_description, course_review_count, course_chances_left, " +
                                        "history_id, promotion_price, version_number, certificate, \"order\"");
                        break;
                    case 6:
                        // SQLite adds only one column per ALTER TABLE statement
                        database.execSQL("ALTER TABLE learning_objective ADD COLUMN required_time INTEGER");
                        database.execSQL("ALTER TABLE learning_objective ADD COLUMN time_spent INTEGER");
                        database.execSQL("ALTER TABLE learning_objective ADD COLUMN time_spent_offline INTEGER");
                        break;
                    case 7:
                        TableUtils.createTableIfNotExists(connectionSource, UserInfoDO.class);
                        break;
                }
            } catch (SQLException e) {
                // A failed step is logged and rethrown, so the upgrade's transaction is rolled back
                // and the version stays as it was.
                Log.e(tag, "Cannot update to v" + currentVersion, e);
                throw new DatabaseException(e);
            }
        }
    }

    /**
     * Rebuilds a table to match the current definition of doClass while keeping its rows. The old
     * table is renamed to tmp_ plus its name first so the new table can take the original name.
     * Rows are then copied with INSERT ... SELECT, pairing oldColNames with newColNames by
     * position, and the renamed table is dropped. Both lists must have the same count and order:
     * "id,localId" into "id,local_id" copies localId into local_id.
     */
    private <T> void migrateTable(SQLiteDatabase database, ConnectionSource connectionSource, Class<T> doClass, String oldColNames, String newColNames) throws SQLException {
        // Uses the table name ORMLite derives for doClass, so the rename and the newly created
        // table refer to the same name.
        String tableName = DatabaseTableConfig.extractTableName(connectionSource.getDatabaseType(), doClass);
        String tmpTableName = "tmp_" + tableName;
        database.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tmpTableName + ";");
        TableUtils.createTableIfNotExists(connectionSource, doClass);
        database.execSQL("INSERT INTO " + tableName + "(" + newColNames + ") SELECT " + oldColNames + " FROM " + tmpTableName + ";");
        database.execSQL("DROP TABLE " + tmpTableName + ";");
    }

}
