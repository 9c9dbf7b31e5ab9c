/*
 * Drives CourseActivity under Robolectric the way the home screen starts it, against the test
 * server, whose JSON state each test reads and edits through server.state(). signIn logs in and
 * loads the user's preferences, and open fetches a course and starts the activity with the COURSE
 * and CourseActivity#LOAD_FRAGMENT extras. Before most assertions, the waitFor and idle helpers
 * from MainLooper let the main looper and the network calls catch up. Viewed flags and spent time
 * are checked on the server's progress records, so each check shows what the app actually sent.
 * tearDown destroys a live screen and clears sticky EventBus events, and setOnline swaps the
 * shadow active network to null and back to test the offline paths.
 */
package com.ralrelin.medicredits;

import static com.ralrelin.medicredits.MainLooper.idle;
import static com.ralrelin.medicredits.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvivan.nmlearningcore.bl.logic.ApiManager;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bl.logic.LearningObjectiveEvent;
import com.zalvivan.nmlearningcore.bl.logic.NetworkChangeReceiver;
import com.zalvivan.nmlearningcore.bl.logic.TextToSpeechManager;
import com.zalvivan.nmlearningcore.bl.manager.OngoingDownloadStore;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.CourseResult;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.bo.LoginRequest;
import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.ralrelin.medicredits.ui.CourseActivity;
import com.ralrelin.medicredits.ui.CourseFragment;
import com.ralrelin.medicredits.ui.FlashCardFragment;
import com.ralrelin.medicredits.ui.TestActivity;
import com.ralrelin.medicredits.ui.widget.FragmentPageAdapter;
import com.ralrelin.medicredits.ui.widget.VideoPlayerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import stubs.server.StandInServer;

/**
 * The course screens, started as HomeActivity starts CourseActivity, against the stand-in server
 * (user@example.com owns course 101: text 1011, video 1012, flash cards 1013, quiz 1014, exam 1015).
 */
@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {

    /**
     * The Robolectric application, used for resources, receivers, system services and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by signIn. It supplies the base URL and the mutable JSON state that the assertions read
     * and edit.
     */
    private StandInServer server;
    /**
     * The screen that start built last. start replaces it, and tests reassign activity after a
     * recreate.
     */
    private ActivityController<CourseActivity> controller;
    private CourseActivity activity;
    /**
     * The network that was active when setOnline was first called, kept so going online again
     * restores it.
     */
    private NetworkInfo network;

    @After
    public void tearDown() {
        // Only a screen the test has not already destroyed is driven through pause, stop and
        // destroy, so a finished lifecycle is not run again.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Sticky events left here would be delivered to screens in the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void syllabusShowsTheCourseSharesItAndIsShownFromTheStoreOffline() throws Exception {
        signIn();
        open(101, "SYLLABUS_FRAGMENT");
        // The syllabus loads asynchronously, so the test waits for the course name and both
        // reviews before the other assertions.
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
        // list() lays the RecyclerView out first, so the five children are the five bound
        // objective rows.
        RecyclerView objectives = list(R.id.learningObjectiveList);
        assertEquals(5, objectives.getChildCount());
        View row = objectives.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.expandableLayout).getVisibility());
        // Clicking a collapsed row expands it and shows the objective's description.
        row.performClick();
        assertEquals("Who is at risk", ((TextView) row.findViewById(R.id.learningObjectiveDescription)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandableLayout).getVisibility());

        // Robolectric resolves the share chooser only if an activity accepts ACTION_SEND with
        // text/plain, so the test registers one.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, send);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The started intent is the chooser, and EXTRA_INTENT holds the share intent, whose text
        // is the course name, a blank line, then the description.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Fall Prevention in Acute Care\n\nRisk assessment and interventions that prevent patient falls.",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        // The online visit above left course 101 in the local store. Opened with no active
        // network, the same name and reviews come from there, and no loading view stays up.
        controller.pause().stop().destroy();
        setOnline(false);
        open(101, "SYLLABUS_FRAGMENT");
        assertEquals("Fall Prevention in Acute Care", text(R.id.textCourseName));
        assertEquals(2, list(R.id.reviewList).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        // The active network is restored before the test ends.
        setOnline(true);
    }

    @Test
    public void aScreenPausedBeforeItsNetworkReceiverIsRegisteredRegistersItOnlyOnResume() throws Exception {
        signIn();
        open(101, "SYLLABUS_FRAGMENT");
        controller.pause(); // within the half second before the receiver is registered
        // A second of looper time is past the half-second delay, so zero receivers shows that
        // pausing stopped the delayed registration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, networkReceivers());
        controller.resume();
        // After resume, exactly one NetworkChangeReceiver is registered, not one per start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, networkReceivers());
    }

    @Test
    public void objectivesOpenInTurnAndATextObjectiveIsViewedAtItsEndAndItsTimeSent() throws Exception {
        signIn();
        progress(1011).addProperty("viewed", false); // the first, required objective unread: the rest are locked
        open(101, "COURSE_FRAGMENT");
        // The rows are: 0 the course title, 1 to 5 the objectives (text, video, flash cards, quiz,
        // exam), and 6 the summary with retries left.
        RecyclerView rows = rows();
        assertEquals("Fall Prevention in Acute Care", text(rows.getChildAt(0), R.id.labelCourseName));
        assertEquals("Retries left: 4", text(rows.getChildAt(6), R.id.labelCourseSummary));
        assertEquals("Video", text(rows.getChildAt(2), R.id.labelSectionType));
        assertEquals("Final exam", text(rows.getChildAt(5), R.id.labelSectionType));
        // With the required text 1011 unread, the video row is locked, and tapping it shows the
        // not-available dialog instead.
        rows.getChildAt(2).performClick();
        assertEquals(context.getString(R.string.message_learning_objective_not_available), dialogMessage());

        rows.getChildAt(1).performClick();
        assertTrue(waitForText().getText().toString().contains("Age, medication, delirium"));
        assertEquals("Fall risk factors", text(R.id.learningObjectiveTitle));
        // Forty-five seconds of looper time pass without a scroll, so time alone does not mark a
        // long text as viewed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertFalse(viewed(1011)); // the text is longer than the screen
        NestedScrollView scroll = activity.findViewById(R.id.scrollView);
        // Scrolling to the full height of the content reaches its end, which sends the viewed flag
        // to the server.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitFor(() -> viewed(1011));
        // The counter is registered before the stop, so only this visit's uploads are counted.
        int[] uploads = timeUploads();
        controller.pause().stop(); // the visit's time goes up as the screen stops
        waitFor(() -> uploads[0] == 1 && progress(1011).get("time_spent").getAsInt() == 345);
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.onBackPressed(); // only the seconds since then go up
        // The second upload adds only the 10 s of the second visit: 345 + 10 = 355. So time sent
        // at the stop is not sent again.
        waitFor(() -> uploads[0] == 2 && progress(1011).get("time_spent").getAsInt() == 355);
    }

    @Test
    public void videoPlaysFromTheServerAndAllVideosDownloadAndAreDeleted() throws Exception {
        signIn();
        progress(1012).addProperty("viewed", false);
        open(101, "COURSE_FRAGMENT");
        // rows() waits for the objective list before the download menu item acts on it.
        rows();
        shadowOf(activity).clickMenuItem(R.id.action_download_videos);
        // The download enqueued for video 1012 is found by its objective in OngoingDownloadStore,
        // and its request URI is the server's media path for that id.
        long id = OngoingDownloadStore.getInstance().getOngoingDownloadByObjective(1012).getDownloadId();
        DownloadManager.Request request = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        assertEquals(server.baseUrl() + "media/videos/1012.mp4", shadowOf(request).getUri().toString());
        // the system's download manager, which doesn't run here, fetches the file and says so
        File downloaded = new File(context.getCacheDir(), "1012.mp4");
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            // The file is fetched by hand, and the request is given it as its destination with a
            // successful status. The broadcast for this id then finds a finished download at that
            // file.
            Files.copy(in, downloaded.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setDestinationUri(Uri.fromFile(downloaded));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The subscriber is registered before the broadcast, so it records the length of the file
        // at getVideoPath at the moment the event is posted. A length of -1 means no event yet.
        File video = new File(LearningManager.getInstance().getVideoPath(context, 1012));
        VideoAtEvent atEvent = new VideoAtEvent(video);
        EventBus.getDefault().register(atEvent);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> atEvent.length >= 0);
        EventBus.getDefault().unregister(atEvent);
        assertEquals(downloaded.length(), atEvent.length); // the video is all there when the event says so
        // The menu is rebuilt so that the delete item's visibility reflects the downloaded file.
        activity.invalidateOptionsMenu();
        idle();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_delete_videos).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_delete_videos);
        // Deleting the videos removes the file at getVideoPath.
        assertFalse(video.exists());

        rows().getChildAt(2).performClick();
        waitFor(() -> activity.findViewById(R.id.videoView) != null);
        PlayerView player = activity.findViewById(R.id.videoView);
        // With no local file, the player streams from the server URL.
        assertEquals(server.baseUrl() + "media/videos/1012.mp4", player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        // the stand-in's video has no track: it loads and ends at once, which marks it viewed
        for (int i = 0; i < 250 && !viewed(1012); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(viewed(1012));

        // a player told only of the end tells it
        VideoPlayerView view = new VideoPlayerView(activity);
        // The array lets the lambda count the end calls. Exactly 1 shows that the end is reported
        // once, and release frees the player afterwards.
        int[] ends = {0};
        view.setFinishedListener(() -> ends[0]++);
        view.playUri(Uri.parse(server.baseUrl() + "media/videos/1012.mp4"), 0);
        for (int i = 0; i < 250 && ends[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(1, ends[0]);
        view.release();
    }

    @Test
    public void flashCardsFlipAndTurnTheLastMarksThemDoneAndNextOpensTheNextObjective() throws Exception {
        signIn();
        open(101, "COURSE_FRAGMENT");
        // Row 3 is the flash cards objective 1013. Its Next button is enabled only after the intro
        // has loaded.
        rows().getChildAt(3).performClick();
        waitFor(() -> activity.findViewById(R.id.buttonNext) != null && activity.findViewById(R.id.buttonNext).isEnabled());
        assertEquals("How it works", text(R.id.learningObjectiveTitle));
        assertEquals("Begin flash cards", text(R.id.buttonNext));
        activity.findViewById(R.id.buttonNext).performClick();
        // The cards come from the server, so the test waits until the pager has an adapter.
        waitFor(() -> activity.findViewById(R.id.viewPager) != null && ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() != null);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        FlashCardFragment first = (FlashCardFragment) ((FragmentPageAdapter) pager.getAdapter()).getItem(0);
        assertEquals("Morse scale", text(first.getView().findViewById(R.id.card_front), R.id.cardText));
        assertEquals("A fall risk assessment tool.", text(first.getView().findViewById(R.id.card_back), R.id.cardText));

        // click() idles for a second so the 600 ms flip finishes before isFlipped is read.
        click(R.id.buttonFlip);
        assertTrue(first.isFlipped());
        click(R.id.buttonFlip);
        assertFalse(first.isFlipped());
        // Reaching the second and last card turns the button into "Next objective" and marks 1013
        // viewed on the server.
        click(R.id.buttonNext);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Next objective", text(R.id.buttonNext));
        waitFor(() -> viewed(1013));
        // The test goes back a card, then forward twice. The second Next on the last card starts
        // TestActivity with quiz 1014.
        click(R.id.prevFlashCard);
        assertEquals(0, pager.getCurrentItem());
        click(R.id.buttonNext);
        click(R.id.buttonNext);
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(1014, ((LearningObject) test.getParcelableExtra("LEARNING_OBJECTIVE")).getLearningObjectId());
    }

    @Test
    public void readAloudSpeaksTheTextInChunksAndAutoPlayMovesOn() throws Exception {
        signIn();
        // Objective 1031 is made unread, so reading it aloud has something to mark.
        progress(1031).addProperty("viewed", false);
        // a short text is read once, whole, and the reading then stops
        List<String> shortText = readAloudFirstObjective(103, 4);
        assertEquals(1, shortText.stream().filter(spokenText -> spokenText.contains("Right patient")).count());
        // The spoken list ends with "", which is what stops the reading.
        assertEquals("", shortText.get(shortText.size() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().destroy();

        // a text whose last word runs on past 4000 characters is read to its end
        server.state().learningObjectRecord(1031).addProperty("content", "<p>" + "word ".repeat(799) + "x".repeat(100) + "</p>");
        List<String> longWord = readAloudFirstObjective(103, 4);
        // The chunk ends with the whole 100-character word after its space, so the split did not
        // cut the word.
        assertTrue(longWord.get(3).endsWith(" " + "x".repeat(100)));
        assertEquals("", longWord.get(longWord.size() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().destroy();

        progress(1011).addProperty("viewed", false);
        List<String> spoken = readAloudFirstObjective(101, 7);
        TextToSpeech tts = TextToSpeechManager.getInstance().getTextToSpeech();
        assertEquals(5, spoken.size()); // title, description, the text in two chunks, then "" to stop
        assertEquals("Who is at risk", spoken.get(1));
        // The first chunk is at least 2000 characters, and the second begins with the space the
        // text was cut at.
        assertTrue(spoken.get(2).startsWith("Fall risk factors Age, medication") && spoken.get(2).length() >= 2000);
        assertTrue(spoken.get(3).startsWith(" ") && spoken.get(3).endsWith("prevent the next one."));
        // Reading the text to its end marks 1011 viewed.
        waitFor(() -> viewed(1011));

        activity.onBackPressed();
        rows().getChildAt(3).performClick();
        waitFor(() -> activity.findViewById(R.id.buttonNext) != null && activity.findViewById(R.id.buttonNext).isEnabled());
        // Auto play starts on the flash cards once its confirmation dialog is accepted.
        shadowOf(activity).clickMenuItem(R.id.action_auto);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // left while the first card waits its 3 s and come back to, the card is read again
        waitFor(() -> shadowOf(tts).getSpokenTextList().contains("Morse scale"));
        controller.pause().stop();
        // Four seconds pass while the screen is stopped, longer than the 3 s wait. On resume the
        // first card is read once more, so "Morse scale" is spoken twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        controller.start().resume();
        idle();
        assertEquals(2, shadowOf(tts).getSpokenTextList().stream().filter("Morse scale"::equals).count());
        // the intro is read, the flash cards begin, and each is read, flipped and read, 3 s apart
        Intent next = null;
        // Up to 40 tries are made. Each sleeps 100 ms of real time for the server, then idles a
        // second of looper time for the 3 s gaps, until the next activity starts.
        for (int i = 0; i < 40 && next == null; i++) {
            Thread.sleep(100); // the cards come from the server in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(activity).getNextStartedActivity();
        }
        spoken = shadowOf(tts).getSpokenTextList();
        assertTrue(spoken.contains("Bed alarm") && spoken.contains("Alerts staff when a patient gets up."));
        // Auto play hands over to quiz 1014 with IS_AUTO set, and the cards end up marked viewed.
        assertEquals(1014, ((LearningObject) next.getParcelableExtra("LEARNING_OBJECTIVE")).getLearningObjectId());
        assertTrue(next.getBooleanExtra("IS_AUTO", false));
        assertTrue(viewed(1013));
    }

    @Test
    public void fontSizeChangesTheTextSizeAndIsKept() throws Exception {
        signIn();
        open(101, "COURSE_FRAGMENT");
        rows().getChildAt(1).performClick();
        // The text size at the default font setting is kept for comparison.
        float medium = waitForText().getTextSize();
        shadowOf(activity).clickMenuItem(R.id.action_font_large);
        idle();
        // The controller may now hold a new activity, so the field is fetched again before the
        // text is read.
        activity = controller.get();
        // The large size is 21/16 of the medium one. For example, 16 px becomes 21 px.
        assertEquals(medium * 21 / 16, waitForText().getTextSize(), 0.01f);
        assertEquals(2, AppPreferences.getInstance(context).getFontSize());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_font_large).isChecked());
    }

    @Test
    public void getCourseStartsAnUnpaidPurchaseAfterTheExpiryWarningWhenDue() throws Exception {
        signIn();
        open(102, "SYLLABUS_FRAGMENT");
        // Course 102 is not owned, so its button reads "Get course".
        waitFor(() -> "Get course".equals(text(R.id.buttonLearn)));
        activity.findViewById(R.id.buttonLearn).performClick();
        // The purchase fails with billing response 6. The error dialog shows, the loading view is
        // hidden again, and the server keeps the course as not_purchased.
        assertTrue(waitForDialog().startsWith(context.getString(R.string.error_purchase) + "\nIabResult: Problem purchasing item. (response: 6:Error)"));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        assertEquals("not_purchased", server.state().course(null, 102).get("course_status").getAsString());
        controller.pause().stop().destroy();

        // course 101 ends in 2 days and has no retries left: its list offers to buy it again, with a warning
        for (JsonElement course : server.state().userByEmail("user@example.com").getAsJsonArray("courses")) {
            JsonObject record = course.getAsJsonObject();
            // The end date is now plus 2 days, in seconds. Together with zero retries left, this
            // makes the summary row offer the course again.
            record.addProperty("validity_end_date", System.currentTimeMillis() / 1000 + 2 * 86400);
            for (JsonElement chance : record.getAsJsonArray("chances")) {
                chance.getAsJsonObject().addProperty("retries_left", 0);
            }
        }
        open(101, "COURSE_FRAGMENT");
        rows().getChildAt(6).findViewById(R.id.buttonGetCourse).performClick();
        // The expiry warning comes first, and confirming it starts the purchase, which fails as
        // above.
        assertEquals(context.getString(R.string.warning_course_expire), waitForDialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForDialog().startsWith(context.getString(R.string.error_purchase)));
    }

    @Test
    public void aTestObjectiveStartsTestActivityAndItsResultComesBackDemoAndContinueOpenTheirObjective() throws Exception {
        signIn();
        open(101, "COURSE_FRAGMENT");
        // Row 4 is the quiz. It opens TestActivity rather than a fragment, with IS_EXAM false.
        rows().getChildAt(4).performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(1014, ((LearningObject) test.getParcelableExtra("LEARNING_OBJECTIVE")).getLearningObjectId());
        assertFalse(test.getBooleanExtra("IS_EXAM", true));
        CourseResult result = new CourseResult(60, CourseResult.STATE_PERFECT, 100f, false, null, 1014, null, null);
        // A perfect result for 1014 is handed back as TestActivity would return it.
        shadowOf(activity).receiveResult(test, Activity.RESULT_OK, new Intent().putExtra("TEST_RESULT", result));
        // next is the final exam, which waits for the required time of the video (120 of 180 s)
        assertEquals(context.getString(R.string.spend_required_time_on_all_learning_objectives), waitForDialog());
        // The course fragment stays in the container while the dialog shows.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CourseFragment);
        controller.pause().stop().destroy();

        // With the last course and last objective stored, CONTINUE opens objective 1011 straight
        // away.
        AppPreferences.getInstance(context).setLastCourse(101);
        AppPreferences.getInstance(context).setLastLearningObjective(1011);
        Bundle resume = new Bundle();
        resume.putBoolean("CONTINUE", true);
        start(resume);
        waitFor(() -> activity.findViewById(R.id.learningObjectiveTitle) != null && "Fall risk factors".equals(text(R.id.learningObjectiveTitle)));
        // auto play started and stopped, then the screen turned: the course and objective once, auto play off
        shadowOf(activity).clickMenuItem(R.id.action_auto);
        shadowOf(activity).clickMenuItem(R.id.action_auto_stop);
        // recreate rebuilds the activity from its saved state, so the field is refreshed from the
        // controller.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_auto).isVisible());
        controller.pause().stop().destroy();

        // The demo runs signed out. Course 100 is fetched and passed with IS_DEMO set.
        AppPreferences.getInstance(context).logout(); // signed out, the demo as LoginFragment opens it
        AppPreferences.getInstance(context).loadUserPrefs(context);
        Bundle demo = new Bundle();
        demo.putBoolean("IS_DEMO", true);
        demo.putParcelable("COURSE", LearningManager.getInstance().requestCourse(100).body());
        demo.putString("CourseActivity#LOAD_FRAGMENT", "COURSE_FRAGMENT");
        start(demo);
        RecyclerView rows = rows(5);
        assertEquals("Demo course", text(rows.getChildAt(0), R.id.labelCourseName));
        rows.getChildAt(1).performClick();
        waitFor(() -> activity.findViewById(R.id.learningObjectiveTitle) != null && "Why hand hygiene".equals(text(R.id.learningObjectiveTitle)));
        waitForText();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the short text fits: viewed at once
        // Demo progress is kept in preferences, not on the server.
        waitFor(() -> AppPreferences.getInstance(context).isLearningObjectiveDone(1001));
        // each visit's time is added to the demo total once
        int[] uploads = timeUploads();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        controller.pause().stop();
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.onBackPressed();
        // The first visit counts the 1 s idled above plus 20 s, and the second visit counts 10 s,
        // so 1 + 20 + 10 = 31.
        assertEquals(31, AppPreferences.getInstance(context).getTimeSpent(1001));
        waitFor(() -> uploads[0] == 2); // both visits' uploads answered before the test ends
    }

    @Test
    public void anUnknownSyllabusSaysItFailedAndAStoredCourseOpensOffline() throws Exception {
        signIn();
        Bundle args = new Bundle();
        args.putParcelable("COURSE", new Course(999));
        args.putString("CourseActivity#LOAD_FRAGMENT", "SYLLABUS_FRAGMENT");
        // Course 999 is unknown to the server, so the syllabus request fails.
        start(args);
        // the reviews fail as well, each with its own message
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> message(d).startsWith(context.getString(R.string.error_syllabus))));
        controller.pause().stop().destroy();

        // its course screen has no objectives: auto play, once speech is ready, stays there
        args.putString("CourseActivity#LOAD_FRAGMENT", "COURSE_FRAGMENT");
        start(args);
        waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        shadowOf(activity).clickMenuItem(R.id.action_auto);
        // Speech becomes ready through the dialog and the TTS check, yet with no objectives the
        // course fragment stays shown.
        startSpeech();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CourseFragment);
        controller.pause().stop().destroy();

        // This online visit stores course 101, so the offline visit below can open its text
        // objective from the store.
        open(101, "COURSE_FRAGMENT");
        rows();
        controller.pause().stop().destroy();
        setOnline(false);
        open(101, "COURSE_FRAGMENT");
        rows().getChildAt(1).performClick();
        assertTrue(waitForText().getText().toString().contains("Age, medication, delirium"));
        setOnline(true);
    }

    // --- helpers ---

    /** The video's length when the download's event comes (a public class, for EventBus). */
    public static class VideoAtEvent {
        private final File video;
        /**
         * The field is volatile because waitFor reads it while the event may be delivered on
         * another thread.
         */
        volatile long length = -1;

        VideoAtEvent(File video) {
            this.video = video;
        }

        @Subscribe
        public void onDownloaded(LearningObjectiveEvent event) {
            // The length is read at delivery time, so a file still being written would show as
            // short.
            length = video.length();
        }
    }

    /** Counts the answered time uploads from here on. */
    private int[] timeUploads() {
        // The one-element array lets the anonymous receiver count, and the caller reads the same
        // array later.
        int[] uploads = {0};
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                uploads[0]++;
            }
        }, new IntentFilter("time.sync.done"));
        return uploads;
    }

    private void signIn() throws Exception {
        // The server is kept for its base URL and its state.
        server = TestServer.get();
        assertTrue(ApiManager.getInstance().getAuthApi().login(new LoginRequest("user@example.com", "secret")).execute().isSuccessful());
        AppPreferences.getInstance(context).loadUserPrefs(context); // as LoginFragment does
    }

    /** Starts CourseActivity as HomeActivity.openCourse does, with the course as the catalogue lists it. */
    private void open(int courseId, String fragment) throws Exception {
        Bundle args = new Bundle();
        // requestCourse runs synchronously here, and its body is the course passed as COURSE.
        args.putParcelable("COURSE", LearningManager.getInstance().requestCourse(courseId).body());
        args.putString("CourseActivity#LOAD_FRAGMENT", fragment);
        start(args);
    }

    private void start(Bundle args) {
        // setup() drives create, start and resume, and idle then runs the work those steps posted.
        controller = Robolectric.buildActivity(CourseActivity.class, new Intent(context, CourseActivity.class).putExtras(args)).setup();
        activity = controller.get();
        idle();
    }

    private long networkReceivers() {
        // Only NetworkChangeReceiver instances are counted among the application's registered
        // receivers.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getBroadcastReceiver() instanceof NetworkChangeReceiver).count();
    }

    private RecyclerView list(int id) {
        RecyclerView list = activity.findViewById(id);
        // Robolectric lays nothing out by itself. Measuring 480 px wide and up to 4000 px tall,
        // then laying out, makes the RecyclerView bind its rows, so the child count counts them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private JsonObject progress(int objectiveId) {
        // The server's progress record for one objective, keyed by the id as a string.
        return server.state().userByEmail("user@example.com").getAsJsonObject("progress").getAsJsonObject(String.valueOf(objectiveId));
    }

    private boolean viewed(int objectiveId) {
        // A record without "viewed" counts as not viewed.
        return progress(objectiveId).has("viewed") && progress(objectiveId).get("viewed").getAsBoolean();
    }

    /** The course's rows (title, objectives, summary), all laid out. */
    private RecyclerView rows() throws InterruptedException {
        // Course 101 has 7 rows: the title, five objectives and the summary.
        return rows(7);
    }

    private RecyclerView rows(int count) throws InterruptedException {
        // list() runs on every poll, so each check sees rows bound since the previous one.
        waitFor(() -> activity.findViewById(R.id.learningObjectiveList) != null && list(R.id.learningObjectiveList).getChildCount() == count);
        return list(R.id.learningObjectiveList);
    }

    /** Opens the course's first objective, of its given number of rows, has it read aloud and returns what is spoken. */
    private List<String> readAloudFirstObjective(int courseId, int rowCount) throws Exception {
        open(courseId, "COURSE_FRAGMENT");
        rows(rowCount).getChildAt(1).performClick();
        // The test waits until the objective's title is filled in before starting the reading.
        waitFor(() -> activity.findViewById(R.id.buttonNext) != null && !"".equals(text(R.id.learningObjectiveTitle)));
        shadowOf(activity).clickMenuItem(R.id.action_tts);
        startSpeech();
        return shadowOf(TextToSpeechManager.getInstance().getTextToSpeech()).getSpokenTextList();
    }

    /** Starts speech through the read-aloud dialog and the TTS check, as the system answers them. */
    private void startSpeech() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The TTS check started for a result is answered with CHECK_VOICE_DATA_PASS. The list of
        // started activities is then cleared so later lookups don't return the check, and the
        // shadow's listener reports that init succeeded.
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        shadowOf(TextToSpeechManager.getInstance().getTextToSpeech()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
    }

    /** The text objective's text, once shown. */
    private TextView waitForText() throws InterruptedException {
        waitFor(() -> activity.findViewById(R.id.learningObjectiveContent) != null
                && ((ViewGroup) activity.findViewById(R.id.learningObjectiveContent)).getChildCount() > 0);
        // The content's first child is a group, and the TextView is that group's first child.
        return (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.learningObjectiveContent)).getChildAt(0)).getChildAt(0);
    }

    /** The message of the dialog shown last, once it is there. */
    private static String waitForDialog() throws InterruptedException {
        // Waits until the latest dialog is showing, not just created.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return dialogMessage();
    }

    /** Clicks a view of the screen and lets a card flip (600 ms) finish. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String dialogMessage() {
        // Idling first runs any pending work that fills in the dialog's message.
        idle();
        return message(ShadowDialog.getLatestDialog());
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the first call captures the active network, so a later setOnline(true) puts back
        // that same network.
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }
}
