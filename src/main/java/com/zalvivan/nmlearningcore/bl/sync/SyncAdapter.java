/*
 * Keeps the device in step with the learning server in two phases. syncPendingData pushes locally
 * recorded work (objective views, offline time and test answers) and marks each item synced only
 * on a successful response. For each accepted answer it also saves the returned result and
 * refetches that test. When an auth token is stored, onPerformSync runs that push and then a bolts
 * Task chain. The chain pulls courses, syllabus, reviews, history, learning objectives, single
 * objectives and test data into the local stores. Each step receives the previous step's list, and
 * a thrown exception skips every later onSuccess step and reaches the closing continueWith, which
 * counts and logs it.
 */
package com.zalvivan.nmlearningcore.bl.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import retrofit2.Response;

import bolts.Continuation;
import bolts.Task;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bl.manager.CourseStore;
import com.zalvivan.nmlearningcore.bl.manager.HistoryStore;
import com.zalvivan.nmlearningcore.bl.manager.LearningObjectiveStore;
import com.zalvivan.nmlearningcore.bl.manager.ReviewStore;
import com.zalvivan.nmlearningcore.bl.manager.SyllabusStore;
import com.zalvivan.nmlearningcore.bl.manager.TestAnswerManager;
import com.zalvivan.nmlearningcore.bl.manager.TestManager;
import com.zalvivan.nmlearningcore.bl.manager.TestResultManager;
import com.zalvivan.nmlearningcore.bo.CourseContent;
import com.zalvivan.nmlearningcore.bo.LearningMap;
import com.zalvivan.nmlearningcore.bo.LearningObjectiveResult;
import com.zalvivan.nmlearningcore.bo.CourseResult;
import com.zalvivan.nmlearningcore.bo.database.CourseDO;
import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveDO;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.LearningObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Log tag shared by the static push method and the adapter instance.
     */
    private static final String tag = SyncAdapter.class.getSimpleName();

    /**
     * Used by the pull chain: contentManager issues the content requests, and userManager supplies
     * the stored user id and the course list.
     */
    private LearningManager contentManager = LearningManager.getInstance();
    private ServerGateway userManager = ServerGateway.getInstance();

    /**
     * Delegates with allowParallelSyncs set to false.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        this(context, autoInitialize, false);
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    /**
     * Send pending learning objective views, times and test answers to the server
     *
     */
    public static void syncPendingData(Context context) {
        // Each request here returns a Response directly, so items go out one at a time in list
        // order. An IOException, such as from reading an error body, leaves the method at once.
        // Later items and the remaining sections are skipped, while items already marked stay
        // marked.
        try {
            LearningManager contentManager = LearningManager.getInstance();
            LearningObjectiveStore learningObjectiveManager = LearningObjectiveStore.getInstance();
            TestAnswerManager testAnswerManager = TestAnswerManager.getInstance();
            // The stored user id scopes every query below and is part of each id passed to
            // markSynced and markTimeSynced.
            String userId = ServerGateway.getInstance().getStoredUserId(context);

            // First section: objectives whose views are not yet synced.
            List<LearningObject> syncedFalseLearningObjectiveList = learningObjectiveManager.getLearningObjectivesToSync(userId);
            // An item is marked only when isSuccessful() is true. Otherwise it is logged and left unsynced,
            // so it is retried on a later call.
            for (LearningObject learningObjective : syncedFalseLearningObjectiveList) {
                Response response = contentManager.requestLearningObjectSubmission(
                        learningObjective.getLearningObjectId());
                if (response.isSuccessful()) {
                    // Each item is marked right after its own success, so a later failure does not
                    // undo it.
                    learningObjectiveManager.markSynced(LearningObjectiveDO.buildId(userId, learningObjective));
                } else {
                    Log.w(tag, "Failed to send pending learning objective views. " + response.errorBody().string());
                }
            }
            // Second section, with its own list and its own mark. An objective's view can be
            // synced while its time is still pending, or the reverse.
            List<LearningObject> timeSyncFalseLearningObjectiveList = learningObjectiveManager.getUnsyncedLearningObjectives(userId);
            for (LearningObject learningObjective : timeSyncFalseLearningObjectiveList) {
                // Sends the time recorded offline, not getTimeSpent.
                Response response = contentManager.requestTimeSpent(
                        learningObjective.getLearningObjectId(),
                        learningObjective.getTimeSpentOffline());
                if (response.isSuccessful()) {
                    learningObjectiveManager.markTimeSynced(LearningObjectiveDO.buildId(userId, learningObjective));
                } else {
                    Log.w(tag, "Failed to send pending learning objective times. " + response.errorBody().string());
                }
            }

            // Third section: unsynced test answers for this user, each rebuilt with its task
            // answers by TestAnswerManager.
            List<LearningObjectiveResult> syncedFalseTestAnswersList = testAnswerManager.getTestAnswers(userId);
            for (LearningObjectiveResult testAnswer : syncedFalseTestAnswersList) {
                Response response = contentManager.requestAnswerSubmission(
                        testAnswer.getLearningObjectiveId(),
                        testAnswer);
                if (response.isSuccessful()) {
                    // Marks by learning objective id, not by the answer record's own id.
                    testAnswerManager.setSynced(testAnswer.getLearningObjectiveId());

                    // The body of a successful submission is read as a CourseResult. The answer's
                    // objective id is set on it before saving, and the refetch below reads the id
                    // back from it.
                    CourseResult testResult = (CourseResult)response.body();
                    testResult.setLearningObjectiveId(testAnswer.getLearningObjectiveId());

                    // Saves the result record, its task answers and each learning object result
                    // for this user.
                    TestResultManager.getInstance().saveTestResult(userId, testResult);

                    // After an answer is accepted, fresh test data is fetched with a second
                    // argument of 0 and replaces the stored test. If isSuccessful() is false, nothing is
                    // fetched and no log is written.
                    Response<LearningMap> testDataResponse = contentManager.requestTasks(testResult.getLearningObjectiveId(), 0);
                    if (testDataResponse.isSuccessful()) {
                        LearningMap test = testDataResponse.body();
                        TestManager.getInstance().saveTest(testResult.getLearningObjectiveId(), test);
                    }
                } else {
                    Log.w(tag, "Failed to send pending test answers. " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            // The error is logged and the method returns normally, so onPerformSync still goes on
            // to the pull.
            Log.e(tag, "Error while sending data", e);
        }
    }

    /**
     * Called by the sync framework for each sync it runs for this adapter.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) {
        Log.i(tag, "Data sync started");

        AppPreferences preferences = AppPreferences.getInstance(getContext());
        // Without an auth token, neither the push nor the pull runs; only the start and finish
        // lines are logged.
        if (preferences.hasAuthToken()) {
            // The push comes first, so answers recorded offline reach the server before fresh
            // course data is pulled.
            syncPendingData(getContext());

            // Declared final so the anonymous continuations below can read it.
            final String userId = userManager.getStoredUserId(getContext());

            // A missing COURSE_ID extra gives -1, which selects the full course list. Any other
            // value fetches just that course. Example: COURSE_ID 12 requests course 12 only, and
            // every later step handles only it.
            final int courseId = extras.getInt("SyncAdapter#COURSE_ID", -1);
            Task<List<Course>> fetchCourse;
            if (courseId == -1) {
                fetchCourse = Task.call(new Callable<List<Course>>() {
                    @Override
                    public List<Course> call() throws Exception {
                        // A non-success response throws SyncException, which faults the task so
                        // that no later onSuccess step runs.
                        Response<List<Course>> coursesResponse = userManager.fetchCoursesSync();
                        if (!coursesResponse.isSuccessful()) {
                            throw new SyncException("Failed to get courses", coursesResponse);
                        }
                        List<Course> courses = coursesResponse.body();
                        // Courses are saved before any per-course step, so they stay stored even
                        // if a later step fails.
                        CourseStore.getInstance().saveCourses(userId, courses);
                        Log.i(tag, "Successfully synced courses");
                        return courses;
                    }
                });
            } else {
                fetchCourse = Task.call(new Callable<List<Course>>() {
                    @Override
                    public List<Course> call() throws Exception {
                        // Requests the single course through the content manager instead of the
                        // user's course list.
                        Response response = contentManager.requestCourse(courseId);
                        if (!response.isSuccessful()) {
                            throw new SyncException("Failed to get course", response);
                        }
                        // Wrapping the single body in a list gives the later steps the same input
                        // shape as the full fetch.
                        List courses = Collections.singletonList(response.body());
                        CourseStore.getInstance().saveCourses(userId, courses);
                        Log.i(tag, "Successfully synced new course");
                        return courses;
                    }
                });
            }
            // Each step returns the course list unchanged for the next step. The same rule applies
            // in every step: 404 or 403 from code() logs and skips that course, and any other failing
            // value throws SyncException.
            fetchCourse.onSuccess(new Continuation<List<Course>, List<Course>>() {
                @Override
                public List<Course> then(Task<List<Course>> task) throws Exception {
                    // The course list passed through unchanged from the fetch step.
                    List<Course> courses = task.getResult();
                    for (Course course : courses) {
                        // One request per course in list order. A SyncException stops the loop, so
                        // courses after the failing one get no syllabus.
                        Response<CourseContent> syllabusResponse = contentManager.requestSyllabus(course.getCourseId());
                        if (syllabusResponse.isSuccessful()) {
                            CourseContent courseContent = syllabusResponse.body();
                            SyllabusStore.getInstance().saveSyllabus(userId, courseContent);
                        } else if (syllabusResponse.code() != 404 && syllabusResponse.code() != 403) {
                            throw new SyncException("Failed to get syllabus for course: " + course.getCourseId() + " " + course.getCourseName(), syllabusResponse);
                        } else {
                            Log.w(tag, syllabusResponse.code() + " cannot get syllabus: " + course.getCourseId() + " " + course.getCourseName());
                        }
                    }
                    Log.i(tag, "Successfully synced syllabus");
                    return courses;
                }
            }).onSuccess(new Continuation<List<Course>, List<Course>>() {
                @Override
                public List<Course> then(Task<List<Course>> task) throws Exception {
                    List<Course> courses = task.getResult();
                    for (Course course : courses) {
                        // Reviews are stored by course id alone, without the user id.
                        Response reviewsResponse = contentManager.requestReviews(course.getCourseId());
                        if (reviewsResponse.isSuccessful()) {
                            List reviews = (List) reviewsResponse.body();
                            ReviewStore.getInstance().saveReviews(course.getCourseId(), reviews);
                        } else if (reviewsResponse.code() != 404 && reviewsResponse.code() != 403) {
                            throw new SyncException("Failed to get reviews for course: " + course.getCourseId() + " " + course.getCourseName(), reviewsResponse);
                        } else {
                            Log.w(tag, reviewsResponse.code() + " cannot get reviews: " + course.getCourseId() + " " + course.getCourseName());
                        }
                    }
                    Log.i(tag, "Successfully synced reviews");
                    return courses;
                }
            }).onSuccess(new Continuation<List<Course>, List<Course>>() {
                @Override
                public List<Course> then(Task<List<Course>> task) throws Exception {
                    List<Course> courses = task.getResult();
                    for (Course course : courses) {
                        // History is requested and stored under the course's history id, which the
                        // history screen reads it by.
                        Response historyResponse = contentManager.requestHistory(course.getHistoryId());
                        if (historyResponse.isSuccessful()) {
                            List histories = (List) historyResponse.body();
                            HistoryStore.getInstance().saveHistories(userId, course.getHistoryId(), histories);
                        } else if (historyResponse.code() != 404 && historyResponse.code() != 403) {
                            throw new SyncException("Failed to get history for course: " + course.getCourseId() + " " + course.getCourseName(), historyResponse);
                        } else {
                            Log.w(tag, historyResponse.code() + " cannot get history: " + course.getCourseId() + " " + course.getCourseName());
                        }
                    }
                    Log.i(tag, "Successfully synced history");
                    return courses;
                }
            }).onSuccess(new Continuation<List<Course>, List<LearningObjectiveWithCourseId>>() {
                @Override
                public List<LearningObjectiveWithCourseId> then(Task<List<Course>> task) throws Exception {
                    List<Course> courses = task.getResult();
                    List<LearningObjectiveWithCourseId> learningObjectives = new ArrayList<>();
                    for (Course course : courses) {
                        Response<CourseContent> learningObjectsResponse = contentManager.requestLearningObjects(course.getCourseId());
                        if (learningObjectsResponse.isSuccessful()) {
                            CourseContent courseContent = learningObjectsResponse.body();
                            // The course is attached before saving, and the syllabus is saved a
                            // second time, here from this response.
                            courseContent.setCourse(course);
                            List<LearningObject> syllabusLearningObjectiveList = courseContent.getLearningObjects();
                            for (int i = 0; i < syllabusLearningObjectiveList.size(); i++) {
                                LearningObject learningObjective = syllabusLearningObjectiveList.get(i);
                                // exclude a test that is the last learning objective
                                if (learningObjective.getTypeId() != LearningObject.TYPE_TEST || i < syllabusLearningObjectiveList.size() - 1) {
                                    learningObjectives.add(new LearningObjectiveWithCourseId(course.getCourseId(), learningObjective));
                                }
                            }
                            SyllabusStore.getInstance().saveSyllabus(userId, courseContent);
                        } else if (learningObjectsResponse.code() != 404 && learningObjectsResponse.code() != 403) {
                            throw new SyncException("Failed to get learning objectives for course: " + course.getCourseId() + " " + course.getCourseName(), learningObjectsResponse);
                        } else {
                            Log.w(tag, learningObjectsResponse.code() + " cannot get learning objectives: " + course.getCourseId() + " " + course.getCourseName());
                        }
                    }
                    Log.i(tag, "Successfully synced learning objectives");
                    // Objectives of courses that answered 404 or 403 are absent from this list, so
                    // the later steps do not reach them.
                    return learningObjectives;
                }
            }).onSuccess(new Continuation<List<LearningObjectiveWithCourseId>, List<LearningObjectiveWithCourseId>>() {
                @Override
                public List<LearningObjectiveWithCourseId> then(Task<List<LearningObjectiveWithCourseId>> task) throws Exception {
                    List<LearningObjectiveWithCourseId> result = task.getResult();
                    for (int i = 0; i < result.size(); i++) {
                        LearningObjectiveWithCourseId learningObjective = result.get(i);
                        // Fetches each objective on its own, tests included, using the id copied
                        // into the wrapper.
                        Response<LearningObject> singleLearningObjectiveResponse = contentManager.requestLearningObject(learningObjective.getLearningObjectId());

                        if (singleLearningObjectiveResponse.isSuccessful()) {
                            LearningObject learningObjectiveFromServer = singleLearningObjectiveResponse.body();
                            // The wrapper's course id rebuilds the parent course's id for this
                            // user, which is why the previous step wraps each objective.
                            LearningObjectiveStore.getInstance().saveLearningObjective(userId, CourseDO.buildId(userId, learningObjective.courseId), learningObjectiveFromServer);
                        } else if (singleLearningObjectiveResponse.code() != 404 && singleLearningObjectiveResponse.code() != 403) {
                            throw new SyncException("Failed to get single learning objective: " + learningObjective.getLearningObjectId() + " " + learningObjective.getLearningObjectName(), singleLearningObjectiveResponse);
                        } else {
                            Log.w(tag, singleLearningObjectiveResponse.code() + " cannot get learning objective: " + learningObjective.getLearningObjectId() + " " + learningObjective.getLearningObjectName());
                        }
                    }
                    Log.i(tag, "Successfully synced single learning objectives");
                    return result;
                }
            }).onSuccess(new Continuation<List<LearningObjectiveWithCourseId>, Void>() {
                @Override
                public Void then(Task<List<LearningObjectiveWithCourseId>> task) throws Exception {
                    List<LearningObjectiveWithCourseId> result = task.getResult();
                    // The same list as the previous step, narrowed below to tests.
                    for (int i = 0; i < result.size(); i++) {
                        LearningObjectiveWithCourseId learningObjective = result.get(i);

                        // Only test objectives trigger a task request. The second argument 0
                        // matches the one used after an accepted answer in syncPendingData.
                        if (LearningObject.TYPE_TEST == learningObjective.getTypeId()) {
                            Response<LearningMap> testResponse =
                                    contentManager.requestTasks(learningObjective.getLearningObjectId(), 0);
                            if (testResponse.isSuccessful()) {
                                LearningMap test = testResponse.body();
                                // saveTest writes each task with its answers, then the settings
                                // row under this objective id.
                                TestManager.getInstance().saveTest(learningObjective.getLearningObjectId(), test);
                            } else if (testResponse.code() != 404 && testResponse.code() != 403) {
                                throw new SyncException("Failed to get test data for learning objective: " + learningObjective.getLearningObjectId() + " " + learningObjective.getLearningObjectName(), testResponse);
                            } else {
                                Log.w(tag, testResponse.code() + " cannot get test data: " + learningObjective.getLearningObjectId() + " " + learningObjective.getLearningObjectName());
                            }
                        }
                    }
                    Log.i(tag, "Successfully synced test data");
                    return null;
                }
            }).continueWith(new Continuation<Void, Void>() {
                // Unlike onSuccess, continueWith runs whether the chain succeeded or faulted.
                @Override
                public Void then(Task<Void> task) throws Exception {
                    // Runs as the chain's last step. When isFaulted() is true, the exception from getError() is
                    // logged; a SyncException also logs the message() of its stored response.
                    if (task.isFaulted()) {
                        Exception error = task.getError();
                        // Each faulted run counts as one I/O exception, whatever the error type.
                        // The sync framework treats a nonzero count as a soft error.
                        syncResult.stats.numIoExceptions++;
                        if (error instanceof SyncException) {
                            // The exception's own message names the step and the course or
                            // objective, and the response message is logged beside it.
                            Log.w(tag, ((SyncException) error).response.message(), error);
                        } else {
                            Log.w(tag, error);
                        }
                    }
                    return null;
                }
            });
        }

        // Logged after the chain has been built and its continuations attached.
        Log.i(tag, "Data sync finished");
    }

    /**
     * Carries the failing Response so that the closing continuation can log its message.
     */
    private class SyncException extends IOException {
        private final Response response;

        public SyncException(String message, Response response) {
            super(message);
            this.response = response;
        }
    }

    /**
     * A LearningObject copy tagged with the id of the course it came from. The pull chain needs
     * that id to save each objective under its course.
     */
    public static class LearningObjectiveWithCourseId extends LearningObject {

        private int courseId;

        private LearningObjectiveWithCourseId(Parcel in) {
            super(in);
        }


        /**
         * Copies every value of other through the superclass constructor, then records the course
         * id.
         */
        public LearningObjectiveWithCourseId(int courseId, LearningObject other) {
            super(
                    other.getLearningObjectId(),
                    other.getLearningObjectName(),
                    other.getDescription(),
                    other.getContent(),
                    other.getCompletionTime(),
                    other.isRequired(),
                    other.isMustPass(),
                    other.isShowResult(),
                    other.getThresholdAveragePercent(),
                    other.getThresholdExcellencePercent(),
                    other.getOrderNumber(),
                    other.isShowCorrectAnswer(),
                    other.isIndicateResult(),
                    other.getTypeId(),
                    other.getTypeName(),
                    other.isPassed(),
                    other.isViewed(),
                    other.getRequiredTime(),
                    other.getTimeSpent(),
                    other.getTimeSpentOffline());
            this.courseId = courseId;
        }

        /**
         * Builds wrapper instances from a Parcel through the private constructor.
         */
        public static final Parcelable.Creator<LearningObject> CREATOR = new Parcelable.Creator<LearningObject>() {
            public LearningObjectiveWithCourseId createFromParcel(Parcel in) {
                return new LearningObjectiveWithCourseId(in);
            }

            public LearningObjectiveWithCourseId[] newArray(int size) {
                return new LearningObjectiveWithCourseId[size];
            }
        };

    }
}
