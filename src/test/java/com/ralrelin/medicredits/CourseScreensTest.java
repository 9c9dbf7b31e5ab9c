package com.ralrelin.medicredits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.zalvivan.nmlearningcore.bl.logic.ApiManager;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bo.LoginRequest;
import com.ralrelin.medicredits.ui.CourseActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * The course screens, started as HomeActivity starts CourseActivity, against the stand-in server
 * (user@example.com owns course 101: text 1011, video 1012, flash cards 1013, quiz 1014, exam 1015).
 */
@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ActivityController<CourseActivity> controller;
    private CourseActivity activity;
    private NetworkInfo network;

    @After
    public void tearDown() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void syllabusShowsTheCourseSharesItAndIsShownFromTheStoreOffline() throws Exception {
        signIn();
        open(101, "SYLLABUS_FRAGMENT");
        waitFor(() -> "Fall Prevention in Acute Care".equals(text(R.id.textCourseName)));
        waitFor(() -> list(R.id.reviewList).getChildCount() == 2);
        assertEquals("Risk assessment and interventions that prevent patient falls.", text(R.id.textCourseDescription));
        assertEquals("$19.99", text(R.id.textPrice));
        assertEquals("2.0", text(R.id.textCreditValue));
        assertEquals("In progress", text(R.id.textResult));
        assertEquals("Learn", text(R.id.buttonLearn));
        assertEquals("2 reviews", text(R.id.textReviewCount));
        assertEquals(3.75f, ((RatingView) activity.findViewById(R.id.rateBar)).getRating(), 0.01f);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        RecyclerView objectives = list(R.id.learningObjectiveList);
        assertEquals(5, objectives.getChildCount());
        View row = objectives.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.expandableLayout).getVisibility());
        row.performClick();
        assertEquals("Who is at risk", ((TextView) row.findViewById(R.id.learningObjectiveDescription)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandableLayout).getVisibility());

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, send);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Fall Prevention in Acute Care\n\nRisk assessment and interventions that prevent patient falls.",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        controller.pause().stop().destroy();
        setOnline(false);
        open(101, "SYLLABUS_FRAGMENT");
        assertEquals("Fall Prevention in Acute Care", text(R.id.textCourseName));
        assertEquals(2, list(R.id.reviewList).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        setOnline(true);
    }

    // --- helpers ---

    private void signIn() throws Exception {
        server = TestServer.get();
        assertTrue(ApiManager.getInstance().getAuthApi().login(new LoginRequest("user@example.com", "secret")).execute().isSuccessful());
    }

    /** Starts CourseActivity as HomeActivity.openCourse does, with the course as the catalogue lists it. */
    private void open(int courseId, String fragment) throws Exception {
        Bundle args = new Bundle();
        args.putParcelable("COURSE", LearningManager.getInstance().requestLearningObject(courseId).body());
        args.putString("CourseActivity#LOAD_FRAGMENT", fragment);
        start(args);
    }

    private void start(Bundle args) {
        controller = Robolectric.buildActivity(CourseActivity.class, new Intent(context, CourseActivity.class).putExtras(args)).setup();
        activity = controller.get();
        idle();
    }

    private RecyclerView list(int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, letting OkHttp's answers come in (5 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
