/*
 * Runs the info and data sync adapters as the sync framework would. Each service is created and
 * bound with the SyncAdapter action, and its ISyncAdapter binder starts a sync with an authority,
 * the account from AuthHelper.prepare and a bundle of extras. sync() blocks on a future that the
 * ISyncContext callback completes, so assertions run only after the adapter reports finished.
 * Results are checked both in server.state() and in the app's local stores. The data tests first
 * sign in through the auth API, which stores the token in AppPreferences.
 */
package com.ralrelin.medicredits;

import android.app.Service;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;

import com.zalvivan.nmlearningcore.bl.auth.AuthHelper;
import com.zalvivan.nmlearningcore.bl.logic.ApiManager;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bl.manager.CourseStore;
import com.zalvivan.nmlearningcore.bl.manager.HistoryStore;
import com.zalvivan.nmlearningcore.bl.manager.InfoStore;
import com.zalvivan.nmlearningcore.bl.manager.LearningObjectiveStore;
import com.zalvivan.nmlearningcore.bl.manager.ReviewStore;
import com.zalvivan.nmlearningcore.bl.manager.SyllabusStore;
import com.zalvivan.nmlearningcore.bl.manager.TestAnswerManager;
import com.zalvivan.nmlearningcore.bl.manager.TestManager;
import com.zalvivan.nmlearningcore.bl.manager.TestResultManager;
import com.zalvivan.nmlearningcore.bl.sync.SyncService;
import com.zalvivan.nmlearningcore.bl.sync.SyncServiceInfo;
import com.zalvivan.nmlearningcore.bo.LearningMap;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.bo.LearningObjectiveResult;
import com.zalvivan.nmlearningcore.bo.LoginRequest;
import com.zalvivan.nmlearningcore.bo.TaskAnswer;
import com.zalvivan.nmlearningcore.bo.database.CourseDO;
import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveDO;
import com.zalvivan.nmlearningcore.local.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The two sync adapters, run through their services' binders as the sync framework runs them,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Application context for creating the services, reading preferences and the stored user id.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void infoSyncStoresThePagesAndMarksInfoSynced() throws Exception {
        StandInServer server = TestServer.get();
        // Starts unsynced, so the true afterwards shows the info sync set the flag.
        assertFalse(AppPreferences.getInstance(context).isInfoSynced());

        sync(SyncServiceInfo.class, AuthHelper.INFO_AUTHORITY, new Bundle());

        assertTrue(AppPreferences.getInstance(context).isInfoSynced());
        // Each locally stored page must equal the server's result for that page exactly.
        assertEquals(server.state().page("about").get("result").getAsString(), InfoStore.getInstance().getAbout().getResult());
        assertEquals(server.state().page("terms").get("result").getAsString(), InfoStore.getInstance().getTerms().getResult());
        assertEquals(server.state().page("privacy").get("result").getAsString(), InfoStore.getInstance().getPrivacy().getResult());
        assertEquals(server.state().page("faq").get("result").getAsString(), InfoStore.getInstance().getFaq().getResult());
    }

    @Test
    public void dataSyncSendsPendingWorkThenStoresTheUsersCourses() throws Exception {
        StandInServer server = TestServer.get();
        // The token is kept to query the server's per-user view of learning objects afterwards.
        String token = signIn();
        String userId = ServerGateway.getInstance().getStoredUserId(context);

        // pending offline work: a viewed text objective and the answers of a practice quiz
        LearningObject text = LearningManager.getInstance().requestLearningObject(1013).body();
        assertFalse(text.isViewed());
        LearningObjectiveStore.getInstance().saveLearningObjectives(userId, CourseDO.buildId(userId, 101), Collections.singletonList(text));
        LearningObjectiveStore.getInstance().markViewed(LearningObjectiveDO.buildId(userId, text));
        LearningMap quiz = LearningManager.getInstance().requestTasks(1014, 0).body();
        // A practice answer for the quiz's first task is queued locally; the sync must upload it
        // and leave a stored result for 1014.
        TestAnswerManager.getInstance().saveTestAnswer(userId, new LearningObjectiveResult(1014, quiz.getMapId(), 40,
                Collections.singletonList(new TaskAnswer(quiz.getTasks().get(0).getTaskId(), Collections.singletonList(1)))));

        performDataSync(new Bundle());

        // After the sync, the server sees the object as viewed and both local queues are empty.
        assertTrue(server.state().learningObject(token, 1013).get("viewed").getAsBoolean());
        assertTrue(LearningObjectiveStore.getInstance().getLearningObjectivesToSync(userId).isEmpty());
        assertTrue(TestAnswerManager.getInstance().getTestAnswers(userId).isEmpty());
        assertNotNull(TestResultManager.getInstance().getTestResult(1014));

        // the owned courses with syllabus, reviews, history (under its history id), objects and tests
        assertEquals(2, CourseStore.getInstance().loadCourses(userId).size());
        assertFalse(SyllabusStore.getInstance().getSyllabus(userId, 101).getLearningObjects().isEmpty());
        assertFalse(ReviewStore.getInstance().getReviews(101).isEmpty());
        assertEquals(2, HistoryStore.getInstance().loadHistories(userId, 503).size());
        assertTrue(LearningObjectiveStore.getInstance().getLearningObjective(LearningObjectiveDO.buildId(userId, new LearningObject(1012))).getContent().length() > 0);
        assertNotNull(TestManager.getInstance().getTest(1014));
        assertNull(CourseStore.getInstance().getCourse(userId, 102));
    }

    @Test
    public void dataSyncWithACourseIdSyncsThatCourseOnly() throws Exception {
        TestServer.get();
        signIn();
        String userId = ServerGateway.getInstance().getStoredUserId(context);

        Bundle extras = new Bundle();
        // Only course 102 is synced with this extra, so the store ends with exactly that one
        // course.
        extras.putInt("SyncAdapter#COURSE_ID", 102);
        performDataSync(extras);

        assertEquals(1, CourseStore.getInstance().loadCourses(userId).size());
        assertEquals("Infection Control Update", CourseStore.getInstance().getCourse(userId, 102).getCourseName());
    }

    @Test
    public void dataSyncDoesNothingSignedOut() throws Exception {
        TestServer.get();
        // No sign-in, so no token is stored. The sync must still finish without a database error
        // and store no courses for the stored user id.
        performDataSync(new Bundle());
        assertTrue(CourseStore.getInstance().loadCourses(ServerGateway.getInstance().getStoredUserId(context)).isEmpty());
    }

    private String signIn() throws Exception {
        // A successful login stores the token as a side effect, and the token is read back from
        // preferences.
        assertTrue(ApiManager.getInstance().getAuthApi().login(new LoginRequest("user@example.com", "secret")).execute().isSuccessful());
        return AppPreferences.getInstance(context).getAuthToken();
    }

    private void performDataSync(Bundle extras) throws Exception {
        sync(SyncService.class, AuthHelper.DATA_AUTHORITY, extras);
    }

    /** Binds the service and starts its adapter as the system does, then waits until it has finished. */
    private void sync(Class<? extends Service> service, String authority, Bundle extras) throws Exception {
        CompletableFuture<SyncResult> finished = new CompletableFuture<>();
        // The binder call is made as the system uid, like the framework's own sync calls.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // onBind with the SyncAdapter action returns the adapter's binder, and asInterface wraps
        // it for a direct in-process call.
        ISyncAdapter.Stub.asInterface(Robolectric.buildService(service).create().get().onBind(new Intent("android.content.SyncAdapter")))
                .startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        // Completing the future releases the wait below. A sync that never reports
                        // finished fails the test after 30 seconds.
                        finished.complete(result);
                    }
                }, authority, AuthHelper.prepare(context), extras);
        // Only databaseError is asserted here; each test checks its own outcomes in the stores and
        // the server.
        assertFalse(finished.get(30, TimeUnit.SECONDS).databaseError);
    }
}
