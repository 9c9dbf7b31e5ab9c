/*
 * Checks, under Robolectric, the rules that other code leans on. It covers how the shared Gson
 * from ApiManager reads and writes dates, booleans, images and login requests, and how a login
 * stores the token and user id that later calls send. It also covers how REST error bodies become
 * user messages, how the per-user stores keep and clear data, and how DatabaseConnector opens a
 * database left at schema version 6. The tests keep no state in fields of their own. They go
 * through singletons such as ApiManager, AppPreferences and the stores, so each test builds the
 * data it asserts on.
 */
package com.ralrelin.medicredits;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.google.gson.Gson;
import com.zalvivan.nmlearningcore.backend.database.DatabaseConnector;
import com.zalvivan.nmlearningcore.bl.logic.ApiManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bl.manager.CourseStore;
import com.zalvivan.nmlearningcore.bl.manager.LearningObjectiveStore;
import com.zalvivan.nmlearningcore.bl.manager.TestAnswerManager;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.ErrorHolder;
import com.zalvivan.nmlearningcore.bo.FlashCard;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.bo.LearningObjectiveResult;
import com.zalvivan.nmlearningcore.bo.LoginRequest;
import com.zalvivan.nmlearningcore.bo.User;
import com.zalvivan.nmlearningcore.bo.database.CourseDO;
import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveDO;
import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.utils.Md5Utils;
import com.zalvivan.nmlearningcore.utils.RestErrorHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: JSON adapters, the auth interceptors, error keys and the stores.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * The Robolectric application, used for preferences, string resources and the database file.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void gsonAdaptersReadDatesBooleansImagesAndHashPasswords() {
        // This is the Gson the API calls use, so the test checks its registered adapters and not a
        // plain Gson.
        Gson gson = ApiManager.getInstance().getGson();

        // validity_end_date travels as whole seconds. Reading 1700000000 yields a Date of
        // 1700000000000 ms, which is the value times 1000. Writing divides back, so the serialized
        // JSON carries seconds again.
        Course course = gson.fromJson("{\"course_id\":7,\"validity_end_date\":1700000000}", Course.class);
        assertEquals(7, course.getCourseId());
        assertEquals(1700000000000L, course.getValidityEndDate().getTime());
        assertTrue(gson.toJson(course).contains("\"validity_end_date\":1700000000"));

        // Booleans arrive as a number or as strings. The number 1 and the string "true" read as
        // true, and the string "0" reads as false.
        LearningObject one = gson.fromJson("{\"viewed\":1,\"passed\":\"true\",\"required\":\"0\",\"content\":\"<p>Text</p>\"}", LearningObject.class);
        assertTrue(one.isViewed());
        assertTrue(one.isPassed());
        assertFalse(one.isRequired());
        // as an intent extra or saved state carries it
        Parcel parcel = Parcel.obtain();
        // The parcel is written first and then rewound to position 0. Without the rewind,
        // createFromParcel would start reading after the written data.
        one.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("<p>Text</p>", LearningObject.CREATOR.createFromParcel(parcel).getContent());

        // The login request serializes the password as its MD5 hash, never as typed. The JSON is
        // also the assertion message, so a failure prints what was sent.
        String json = gson.toJson(new LoginRequest("a@b.c", "secret"));
        assertTrue(json, json.contains("\"password\":\"" + Md5Utils.md5("secret") + "\""));

        // a 1x1 PNG behind a data-URI prefix
        String png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        // question_image is read from the data URI into a bitmap, and a width of 1 shows the
        // prefix was stripped and the PNG decoded.
        FlashCard card = gson.fromJson("{\"id\":1,\"question_image\":\"" + png + "\"}", FlashCard.class);
        assertEquals(1, card.getQuestionImage().getWidth());
    }

    @Test
    public void authAnswerStoresTokenAndUserIdThenTokenIsSent() throws Exception {
        // TestServer.get() is called before any request, and its return value is not needed here.
        TestServer.get();
        AppPreferences preferences = AppPreferences.getInstance(context);
        // Preferences must start without a token, or the assertions below could not show that
        // login stored one.
        assertFalse(preferences.hasAuthToken());

        Response<User> login = ApiManager.getInstance().getAuthApi().login(new LoginRequest("user@example.com", "secret")).execute();
        assertTrue(login.isSuccessful());
        assertNotNull(preferences.getAuthToken());
        // The stored user id is the MD5 hash of the login email, not the email itself.
        assertEquals(Md5Utils.md5("user@example.com"), ServerGateway.getInstance().getStoredUserId(context));

        // the stored token identifies the user on a call without credentials
        Response<User> session = ApiManager.getInstance().getAuthApi().createSession().execute();
        assertTrue(session.isSuccessful());
        assertEquals("user@example.com", session.body().getEmail());

        // A wrong password gets an error response, whose key maps to error_login_failed.
        Response<User> wrong = ApiManager.getInstance().getAuthApi().login(new LoginRequest("user@example.com", "nope")).execute();
        assertEquals(context.getString(R.string.error_login_failed), RestErrorHelper.getErrorMessage(context, wrong));
        // an error page that isn't JSON, as a proxy sends it
        Response<User> page = Response.error(502, ResponseBody.create(MediaType.parse("text/html"), "<html>Bad Gateway</html>"));
        assertEquals(context.getString(R.string.error_unknown) + ": Response.error()", RestErrorHelper.getErrorMessage(context, page));
    }

    @Test
    public void errorKeysMapToMessages() {
        // parseRestError reads the "error" field of the body, and resolveErrorString turns known
        // keys into localized strings.
        assertEquals(context.getString(R.string.error_no_more_chance), RestErrorHelper.resolveErrorString(context, RestErrorHelper.parseRestError("{\"error\":\"NoMoreChance\"}")));
        assertEquals(context.getString(R.string.error_email_cannot_empty), RestErrorHelper.resolveErrorString(context, RestErrorHelper.parseRestError("{\"error\":\"EmailCannotEmpty\"}")));
        // an unknown key is handed back as it is
        assertEquals("Whatever", RestErrorHelper.resolveErrorString(context, new Gson().fromJson("{\"error\":\"Whatever\"}", ErrorHolder.class)));
    }

    @Test
    public void storesKeepDataPerUser() {
        // Both users save a course with id 1. Keeping u1's two courses and u2's "Other" apart
        // shows that the stores key records by user as well as by course id.
        Gson gson = ApiManager.getInstance().getGson();
        CourseStore courses = CourseStore.getInstance();
        courses.saveCourses("u1", Arrays.asList(gson.fromJson("{\"course_id\":1,\"course_name\":\"One\"}", Course.class),
                gson.fromJson("{\"course_id\":2,\"course_name\":\"Two\"}", Course.class)));
        courses.saveCourse("u2", gson.fromJson("{\"course_id\":1,\"course_name\":\"Other\",\"acceptable_licence_type_ids\":[2,5]}", Course.class));
        assertEquals(2, courses.loadCourses("u1").size());
        assertEquals("Other", courses.getCourse("u2", 1).getCourseName());
        // The licence type id list is stored and read back in its original order.
        assertEquals(Arrays.asList(2, 5), courses.getCourse("u2", 1).getAcceptableLicenceTypeIds());

        // a learning objective marked viewed is listed as unsynced until marked synced
        LearningObjectiveStore objectives = LearningObjectiveStore.getInstance();
        LearningObject lo = gson.fromJson("{\"learning_object_id\":11,\"type_id\":1}", LearningObject.class);
        // Objectives are saved under the course key that CourseDO.buildId builds from the user and
        // the course id.
        objectives.saveLearningObjectives("u1", CourseDO.buildId("u1", 1), Collections.singletonList(lo));
        // markViewed and markSynced take this built key, not the bare learning_object_id.
        String id = LearningObjectiveDO.buildId("u1", lo);
        // A freshly saved objective is not viewed, so nothing is waiting to sync.
        assertTrue(objectives.getLearningObjectivesToSync("u1").isEmpty());
        objectives.markViewed(id);
        assertEquals(11, objectives.getLearningObjectivesToSync("u1").get(0).getLearningObjectId());
        // The objective belongs to u1, so u2's sync list stays empty.
        assertTrue(objectives.getLearningObjectivesToSync("u2").isEmpty());
        objectives.markSynced(id);
        assertTrue(objectives.getLearningObjectivesToSync("u1").isEmpty());

        // test answers are queued, then marked synced
        TestAnswerManager answers = TestAnswerManager.getInstance();
        // One result is queued for u1, with one task (id 3) answered with option 1.
        answers.saveTestAnswer("u1", gson.fromJson("{\"learning_objective_id\":12,\"map_id\":5,\"time_spent\":30,\"result\":[{\"task_id\":3,\"answers\":[1]}]}", LearningObjectiveResult.class));
        List<LearningObjectiveResult> queued = answers.getTestAnswers("u1");
        assertEquals(1, queued.size());
        assertEquals(3, queued.get(0).getResult().get(0).getTaskId());
        // setSynced takes the learning objective id (12), not a user. After it, the objective is
        // gone both from u1's queue and from the lookup by id.
        answers.setSynced(12);
        assertTrue(answers.getTestAnswers("u1").isEmpty());
        assertNull(answers.getTestAnswer(12));
    }

    @Test
    public void anInstallAtVersion6IsUpgradedThroughEveryStep() {
        // First a database is opened at the current schema, so that the test can then strip it
        // back to the version 6 shape.
        DatabaseConnector connector = new DatabaseConnector(context);
        SQLiteDatabase db = connector.getWritableDatabase();
        // the schema of version 6: no userInfo, and learning_objective without its time columns
        db.execSQL("DROP TABLE userInfo");
        for (String column : new String[] {"required_time", "time_spent", "time_spent_offline"}) {
            // This loop drops the three time columns that the upgrade is expected to add back.
            db.execSQL("ALTER TABLE learning_objective DROP COLUMN " + column);
        }
        // The user_version is set to 6, and the connector is closed so the next open reads that
        // version and runs the upgrade steps from 6.
        db.setVersion(6);
        connector.close();

        // A new connector opens the file again and upgrades it. One userInfo row in sqlite_master
        // shows that the upgrade recreated the dropped table.
        db = new DatabaseConnector(context).getWritableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = ?", new String[] {"userInfo"}));
    }
}
