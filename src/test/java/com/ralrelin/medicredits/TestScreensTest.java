package com.ralrelin.medicredits;

import static com.ralrelin.medicredits.MainLooper.idle;
import static com.ralrelin.medicredits.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.google.gson.JsonObject;
import com.zalvivan.nmlearningcore.bl.auth.AuthHelper;
import com.zalvivan.nmlearningcore.bl.logic.ApiManager;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bl.manager.TestAnswerManager;
import com.zalvivan.nmlearningcore.bl.manager.TestResultManager;
import com.zalvivan.nmlearningcore.bl.sync.SyncAdapter;
import com.zalvivan.nmlearningcore.bo.CourseContent;
import com.zalvivan.nmlearningcore.bo.CourseResult;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.bo.LoginRequest;
import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.ralrelin.medicredits.callbacks.Countdown;
import com.ralrelin.medicredits.ui.TestActivity;
import com.ralrelin.medicredits.ui.widget.FragmentPageAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimeZone;

import lecho.lib.hellocharts.view.PieChartView;
import stubs.server.StandInServer;

/**
 * Tests and exams: TestActivity started with the extras CourseActivity gives it, against the
 * stand-in server (course 101: practice quiz 1014, final exam 1015).
 */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by signIn, so every test that reads server state must sign in first.
     */
    private StandInServer server;
    /**
     * Replaced by each open; only the last controller is left for tearDown to destroy.
     */
    private ActivityController<TestActivity> controller;
    /**
     * The active network as it was the first time setOnline ran, kept so that going back online
     * restores the same connection.
     */
    private NetworkInfo network;
    private TestActivity activity;

    @After
    public void tearDown() {
        // An activity the test already destroyed is skipped, so its lifecycle is not driven a
        // second time.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The default EventBus is process-wide, so a sticky Countdown posted here would otherwise
        // still be there in the next test.
        EventBus.getDefault().removeAllStickyEvents();
        // A null default puts the JVM back on its own default zone, undoing the zone set by the
        // offline test.
        TimeZone.setDefault(null);
    }

    @Test
    public void practiceTestIsGradedShownAsPieAndReviewed() throws Exception {
        signIn("user@example.com");
        open(1014, false);
        // Page 0 is the intro page; the tasks start on page 1.
        assertEquals("How it works", text(page(0), R.id.textTaskTitle));
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.buttonSkip).getVisibility());

        click(page(0), R.id.buttonNext);
        // The move to the first task is awaited rather than assumed to be immediate.
        waitFor(() -> pager().getCurrentItem() == 1);
        // Task number over the task count: quiz 1014 has two tasks.
        assertEquals("1/2", text(page(1), R.id.textTaskTitle));
        // On a task page, each answer's view has the answer's id, so 1, 2 and 3 pick answers, not
        // layout ids.
        click(page(1), 2);
        click(page(1), 1); // single choice: the second tap moves the choice
        click(page(1), R.id.buttonNext);
        pager().setCurrentItem(1); // swiped back, and on with Next again
        idle();
        click(page(1), R.id.buttonNext);
        // On the last task the Next button reads "Finish test" instead of moving on.
        assertEquals("Finish test", text(page(2), R.id.buttonNext));
        click(page(2), 1);
        click(page(2), 3);
        click(page(2), 3); // multiple choice: a tap unchecks
        // Page 2 ends with answers 1 and 2, and page 1 with answer 1, which are both tasks' right
        // answers, so 2 of 2 are right and the chart reads 100%.
        click(page(2), 2);
        click(page(2), R.id.buttonNext);

        View result = waitForResultDialog();
        assertEquals("100%", ((PieChartView) result.findViewById(R.id.chart)).getPieChartData().getCenterText1());
        assertEquals("Perfect", text(result, R.id.labelResult));
        // Ratings are hidden for a practice test; the exam test expects them shown.
        assertEquals(View.GONE, result.findViewById(R.id.ratingLayout).getVisibility());
        click(result, R.id.buttonSend);

        Dialog review = waitForDialog(context.getString(R.string.message_view_answers));
        // The positive button chooses to review, which brings the pager back to the first task.
        review.findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(1, pager().getCurrentItem());
        assertTrue(marked(page(1), 1, R.attr.state_correct));
        // Answer 2 was neither chosen nor right, so the review leaves it unmarked.
        assertFalse(marked(page(1), 2, R.attr.state_incorrect));
        // Answers can't be changed during the review.
        assertFalse(page(1).findViewById(1).isEnabled());

        click(page(1), R.id.buttonNext);
        assertEquals(View.VISIBLE, page(2).findViewById(R.id.buttonBack).getVisibility());
        click(page(2), R.id.buttonBack);
        assertEquals(1, pager().getCurrentItem());
        click(page(1), R.id.buttonNext);
        // In review the last page's button reads "Finish", and it closes the activity with
        // RESULT_OK and the graded CourseResult under TEST_RESULT.
        assertEquals("Finish", text(page(2), R.id.buttonNext));
        click(page(2), R.id.buttonNext);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CourseResult sent = shadowOf(activity).getResultIntent().getParcelableExtra("TEST_RESULT");
        assertEquals(100f, sent.getPercentage(), 0.01f);
    }

    @Test
    public void reviewOfAStoredShuffledTestMarksEachTasksWrongAndMissedAnswers() throws Exception {
        signIn("user@example.com");
        performDataSync(); // stores the quiz, which an online practice run then takes, shuffled
        open(1014, false);
        click(page(0), R.id.buttonNext);
        waitFor(() -> pager().getCurrentItem() == 1);
        // The pages can hold either task, so each page is answered by task: the risk task gets
        // answer 2 (its right one is 1), and the other task gets 1 and 3 (right are 1 and 2). Both
        // are wrong, so 0 of 2 gives "0%".
        for (int p = 1; p <= 2; p++) {
            if (isRiskTask(page(p))) {
                click(page(p), 2);
            } else {
                click(page(p), 1);
                click(page(p), 3);
            }
            click(page(p), R.id.buttonNext);
        }

        View result = waitForResultDialog();
        assertEquals("0%", ((PieChartView) result.findViewById(R.id.chart)).getPieChartData().getCenterText1());
        assertEquals("Failed", text(result, R.id.labelResult));
        click(result, R.id.buttonSend);
        waitForDialog(context.getString(R.string.message_view_answers)).findViewById(android.R.id.button1).performClick();
        idle();
        // The tasks are shuffled, so the page holding each task is looked up again.
        View risk = isRiskTask(page(1)) ? page(1) : page(2);
        View transfer = isRiskTask(page(1)) ? page(2) : page(1);
        // chosen and wrong, and right but not chosen, are both marked incorrect
        assertTrue(marked(risk, 2, R.attr.state_incorrect));
        assertTrue(marked(risk, 1, R.attr.state_incorrect));
        assertTrue(marked(transfer, 1, R.attr.state_correct));
        // On the transfer task, 1 was chosen and right, 2 was right but missed, and 3 was chosen
        // but wrong.
        assertTrue(marked(transfer, 2, R.attr.state_incorrect));
        assertTrue(marked(transfer, 3, R.attr.state_incorrect));
    }

    @Test
    public void passedExamUsesAChanceAndSendsTheThreeRatings() throws Exception {
        signIn("user@example.com");
        open(1015, true);
        // An exam can't skip the intro.
        assertEquals(View.GONE, page(0).findViewById(R.id.buttonSkip).getVisibility());
        click(page(0), R.id.buttonNext);

        // licences: the user's national and state licence of a type the course accepts
        Dialog licences = waitForLicences();
        assertEquals(1, ((Spinner) licences.findViewById(R.id.nationalLicence)).getAdapter().getCount());
        assertEquals(1, ((Spinner) licences.findViewById(R.id.stateLicence)).getAdapter().getCount());
        // Confirming the licences is what brings up the chance list.
        licences.findViewById(android.R.id.button1).performClick();

        // chances: two, the own one first
        ListView chances = waitForChances();
        assertEquals(2, chances.getAdapter().getCount());
        assertEquals("Own chance (3 tries left)", ((TextView) chances.getAdapter().getView(0, null, chances)).getText().toString());
        // Item 0 is the own chance, 701 in the seed, whose retries are checked after sending.
        chances.performItemClick(chances.getAdapter().getView(0, null, chances), 0, 0);
        waitFor(() -> pager().getCurrentItem() == 1);

        // Exam 1015 has three tasks, on pages 1 to 3.
        click(page(1), 2);
        click(page(1), R.id.buttonNext);
        click(page(2), 1);
        click(page(2), 3);
        click(page(2), R.id.buttonNext);
        click(page(3), 1);
        click(page(3), R.id.buttonNext);

        View result = waitForResultDialog();
        assertEquals(View.VISIBLE, result.findViewById(R.id.ratingLayout).getVisibility());
        View send = result.findViewById(R.id.buttonSend);
        // Send stays disabled until all three ratings are given; two are not enough.
        assertFalse(send.isEnabled());
        tapStar(result.findViewById(R.id.rateBarContent), 4);
        tapStar(result.findViewById(R.id.rateBarEffectiveness), 5);
        assertFalse(send.isEnabled());
        tapStar(result.findViewById(R.id.rateBarPresentation), 3);
        assertTrue(send.isEnabled());
        ((EditText) result.findViewById(R.id.inputThoughts)).setText("Well paced. ");
        send.performClick();

        // The seed already holds two reviews for course 101, so the new one is the third, at index
        // 2.
        waitFor(() -> server.state().reviews(101).size() == 3);
        JsonObject review = server.state().reviews(101).get(2).getAsJsonObject();
        // The average of the three star ratings: (4 + 5 + 3) / 3 = 4.
        assertEquals(4f, review.get("course_avg_rate").getAsFloat(), 0.01f);
        // The comment's trailing space is trimmed before it is sent.
        assertEquals("Well paced.", review.get("user_comment").getAsString());
        // Using the own chance took one of its 3 tries.
        assertEquals(2, chance(701).get("retries_left").getAsInt());
        // the course lists, paused meanwhile, get the count-down when they come back
        assertNotNull(EventBus.getDefault().getStickyEvent(Countdown.class));
        // Runs the posted work that finishes the activity.
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void examIsRefusedWithAnIncompleteProfileOrNoRetriesLeft() throws Exception {
        signIn("user@example.com");
        // A profile without a city makes the exam stop before the licence dialog.
        server.state().userByEmail("user@example.com").remove("city");
        open(1015, true);
        click(page(0), R.id.buttonNext);
        waitForDialog(context.getString(R.string.message_missing_data));
        // The loading view is hidden again after the refusal.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        // Destroyed here because the next open replaces the controller and tearDown would not
        // reach this one.
        controller.pause().stop().destroy();

        server.state().userByEmail("user@example.com").addProperty("city", "San Francisco");
        chance(701).addProperty("retries_left", 0);
        open(1015, true);
        click(page(0), R.id.buttonNext);
        waitForLicences().findViewById(android.R.id.button1).performClick();
        ListView chances = waitForChances();
        chances.performItemClick(chances.getAdapter().getView(0, null, chances), 0, 0);
        waitForDialog(context.getString(R.string.error_no_chances));
        // With no retries the exam never loads its tasks: only the intro page is in the pager, and
        // the count is not taken below 0.
        assertEquals(1, pager().getAdapter().getCount());
        assertEquals(0, chance(701).get("retries_left").getAsInt());
        controller.pause().stop().destroy();

        setOnline(false);
        open(1015, true);
        click(page(0), R.id.buttonNext);
        // An exam needs the network; offline it is refused at once.
        waitForDialog(context.getString(R.string.error_exam_offline));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        // Put back here because tearDown does not touch the network.
        setOnline(true);
    }

    @Test
    public void offlinePracticeRunsOutOfTimeAndIsSentByTheNextSync() throws Exception {
        signIn("user@example.com");
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // the clock is a duration, whatever the zone's offset
        // Stored answers are kept per user id, so it is read while signed in.
        String userId = ServerGateway.getInstance().getStoredUserId(context);
        performDataSync(); // stores the practice quiz for offline use
        setOnline(false);

        open(1014, false);
        click(page(0), R.id.buttonNext);
        waitFor(() -> pager().getCurrentItem() == 1);
        // The count-down shows in the action bar's custom view.
        TextView clock = (TextView) activity.getSupportActionBar().getCustomView();
        // After 60 seconds a ten-minute clock reads 09:00, or 08:59 if the next tick has already
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("09:00|08:59"));
        // the stored test comes shuffled: the first page's task is answered right, the other not at all
        click(page(1), 1);
        if (!isRiskTask(page(1))) {
            click(page(1), 2);
        }
        click(page(1), R.id.buttonNext);

        // 60 + 540 seconds make the full ten minutes, so time runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(540));
        Dialog timeUp = waitForDialog(context.getString(R.string.run_out_of_time));
        timeUp.findViewById(android.R.id.button1).performClick();
        idle();
        // Offline, the answers are stored on the device instead of being sent.
        Dialog saved = waitForDialog(context.getString(R.string.message_answers_saved));
        assertEquals(1, TestAnswerManager.getInstance().getTestAnswers(userId).size());
        saved.findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // taken again offline before the answers are sent: refused
        open(1014, false);
        click(page(0), R.id.buttonNext);
        // While unsent answers for the quiz are stored, it can't be taken again; the pager keeps
        // only the intro page.
        waitForDialog(context.getString(R.string.error_solve_test_again));
        assertEquals(1, pager().getAdapter().getCount());

        setOnline(true);
        // The sync sends the stored answers, clears them, and stores the graded result; the server
        // also marks the objective as viewed.
        performDataSync();
        assertTrue(TestAnswerManager.getInstance().getTestAnswers(userId).isEmpty());
        CourseResult graded = TestResultManager.getInstance().getTestResult(1014);
        assertEquals(50f, graded.getPercentage(), 0.01f);
        assertTrue(server.state().learningObject(AppPreferences.getInstance(context).getAuthToken(), 1014).get("viewed").getAsBoolean());
    }

    // --- helpers ---

    private void signIn(String email) throws Exception {
        // TestServer.get reseeds the server and clears the preferences and database, so anything
        // stored before this call is lost.
        server = TestServer.get();
        // A failed login stops the test here rather than at a later screen.
        assertTrue(ApiManager.getInstance().getAuthApi().login(new LoginRequest(email, "secret")).execute().isSuccessful());
    }

    /** Starts the test as CourseActivity.startTest does, with the objective out of the course's content. */
    private void open(int objectiveId, boolean exam) throws Exception {
        // Only one objective id is expected per course; if the id is missing, objective stays null
        // and the activity gets no objective.
        CourseContent content = LearningManager.getInstance().requestSyllabus(101).body();
        LearningObject objective = null;
        for (LearningObject lo : content.getLearningObjects()) {
            if (lo.getLearningObjectId() == objectiveId) {
                objective = lo;
            }
        }
        Bundle args = new Bundle();
        args.putParcelable("LEARNING_OBJECTIVE", objective);
        args.putBoolean("IS_DEMO", false);
        args.putBoolean("IS_EXAM", exam);
        args.putParcelable("COURSE", content.getCourse());
        args.putBoolean("IS_AUTO", false);
        // setup() drives the activity through create, start and resume, with the extras
        // CourseActivity would give.
        controller = Robolectric.buildActivity(TestActivity.class, new Intent(context, TestActivity.class).putExtras(args)).setup();
        activity = controller.get();
        // Lets the activity's posted loading work run before the test looks at its pages.
        idle();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.pager);
    }

    private View page(int position) {
        // Pages are read from the adapter's fragments, so a position the adapter has not made
        // cannot be read.
        BaseFragment fragment = ((FragmentPageAdapter) pager().getAdapter()).getFragment(position);
        return fragment.getView();
    }

    /** Whether the page shows task 10141 (right answer 1) rather than 10142 (right answers 1 and 2). */
    private static boolean isRiskTask(View page) {
        WebView question = page.findViewById(R.id.textQuestion);
        // The question is HTML loaded into a WebView, so the task is told by the text last loaded
        // there.
        return shadowOf(question).getLastLoadDataWithBaseURL().data.contains("fall risk");
    }

    private static boolean marked(View page, int answerId, int state) {
        // A marked answer carries the state attribute in its drawable state.
        for (int s : page.findViewById(answerId).getDrawableState()) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the server's own JsonObject, not a copy, so tests change the seed by editing it;
     * null when no chance has this id.
     */
    private JsonObject chance(int chanceId) {
        for (com.google.gson.JsonElement course : server.state().userByEmail("user@example.com").getAsJsonArray("courses")) {
            for (com.google.gson.JsonElement chance : course.getAsJsonObject().getAsJsonArray("chances")) {
                if (chance.getAsJsonObject().get("student_course_chance_id").getAsInt() == chanceId) {
                    return chance.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void tapStar(View ratingView, int star) {
        // Taps the middle of a star, taking each star as 24 dp wide: star 4 is at 3.5 × 24 = 84
        // dp, times the screen density.
        float x = (star - 0.5f) * 24 * ratingView.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        ratingView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        ratingView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(star, ((RatingView) ratingView).getRating(), 0.01f);
    }

    private View waitForResultDialog() throws InterruptedException {
        // The result screen is a DialogFragment tagged "dialog"; its view holds the chart, the
        // ratings and Send.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        // A null active network is what the app sees as offline.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    private void performDataSync() {
        Account account = AuthHelper.prepare(context);
        // Runs one data sync directly in the test thread, with no provider client, instead of
        // through the system's sync scheduling.
        new SyncAdapter(context, true).onPerformSync(account, new Bundle(), AuthHelper.DATA_AUTHORITY, null, new SyncResult());
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // Idling after every click lets the work the click posted run before the next step.
        idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Dialogs with their own layout have no standard message view and give null, which never
        // matches.
        return message == null ? null : message.getText().toString();
    }

    /** Waits for a shown dialog with this message. */
    private static Dialog waitForDialog(String message) throws InterruptedException {
        // Only the latest dialog is checked, so an older dialog still showing with the same
        // message does not count.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(message(ShadowDialog.getLatestDialog())));
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog waitForLicences() throws InterruptedException {
        // The licence dialog is recognised by its national-licence spinner.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.nationalLicence) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static ListView waitForChances() throws InterruptedException {
        // The chance dialog is recognised as an AlertDialog that has a list.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }
}

