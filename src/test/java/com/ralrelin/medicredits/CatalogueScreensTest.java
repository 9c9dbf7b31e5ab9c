/*
 * Drives the catalogue screens against the server from TestServer: the disciplines pager with its
 * topics, courses and search pages, My courses, exam history and promotions. Each test hosts a
 * fragment in Host or starts ExamHistoryActivity, waits for lists to fill, then checks row text,
 * the toolbar title and the pager page. Bundles meant for other activities are collected in
 * Host.handedOn in click order. The RecyclerView helpers measure and lay out each list themselves,
 * since rows exist only after layout.
 */
package com.ralrelin.medicredits;

import static com.ralrelin.medicredits.MainLooper.idle;
import static com.ralrelin.medicredits.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.zalvivan.nmlearningcore.bl.logic.ApiManager;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.CourseSummary;
import com.zalvivan.nmlearningcore.bo.LoginRequest;
import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.ralrelin.medicredits.ui.DisciplinesTabFragment;
import com.ralrelin.medicredits.ui.ExamHistoryActivity;
import com.ralrelin.medicredits.ui.GlobalSearchFragment;
import com.ralrelin.medicredits.ui.MyCoursesFragment;
import com.ralrelin.medicredits.ui.PromotionsFragment;
import com.ralrelin.medicredits.ui.Refreshable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import stubs.server.ServerState;
import stubs.server.StandInServer;

/**
 * The catalogue screens against the stand-in server. Until HomeActivity is in the build, the
 * fragments sit in {@link Host}, which routes the disciplines keys as HomeActivity does and keeps
 * every other bundle it is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueScreensTest {

    private StandInServer server;
    /**
     * The running activity's controller; it is torn down after each test and before openHistory
     * starts another activity.
     */
    private ActivityController<? extends AppCompatActivity> controller;
    private AppCompatActivity activity;

    /** A plain host with HomeActivity's toolbar and its routing of the disciplines tab. */
    public static class Host extends AppCompatActivity implements OnFragmentInteractionListener {
        /**
         * Static because Robolectric creates the activity itself; host sets it before building,
         * and onCreate calls it once to make the page.
         */
        static Supplier<Fragment> page;
        /**
         * Bundles that are not routed to the disciplines tab, in the order they arrived.
         */
        final List<Bundle> handedOn = new ArrayList<>();
        Toolbar toolbar;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate; with a NoActionBar theme the window supplies
            // no action bar, so setSupportActionBar below can install the toolbar instead of
            // throwing.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            toolbar = new Toolbar(this);
            toolbar.setId(R.id.toolbar);
            root.addView(toolbar);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.container);
            // -1 is MATCH_PARENT for both sides, so the page fills the rest of the screen below
            // the toolbar.
            root.addView(container, new LinearLayout.LayoutParams(-1, -1));
            setContentView(root);
            setSupportActionBar(toolbar);
            // commitNow attaches the page before onCreate returns, so tests can look it up right
            // after setup.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, page.get()).commitNow();
        }

        @Override
        public void onFragmentInteraction(Bundle data) {
            Fragment page = getSupportFragmentManager().findFragmentById(R.id.container);
            // Key order matters: the literal keys are checked before GlobalSearchFragment's. Any
            // of the four casts the current page to DisciplinesTabFragment, so they may arrive
            // only while that fragment is hosted.
            if (data.containsKey("SELECTED_DISCIPLINE_ID")) {
                ((DisciplinesTabFragment) page).showDiscipline(data.getInt("SELECTED_DISCIPLINE_ID"));
            } else if (data.containsKey("SELECTED_TOPIC_ID")) {
                ((DisciplinesTabFragment) page).showTopic(data.getInt("SELECTED_TOPIC_ID"));
            } else if (data.containsKey(GlobalSearchFragment.disciplineIdKey)) {
                ((DisciplinesTabFragment) page).showDiscipline(data.getInt(GlobalSearchFragment.disciplineIdKey));
            } else if (data.containsKey(GlobalSearchFragment.topicIdKey)) {
                ((DisciplinesTabFragment) page).showTopic(data.getInt(GlobalSearchFragment.topicIdKey));
            } else {
                // Everything else, such as a course, promotion or history bundle, is kept for the
                // test to inspect.
                handedOn.add(data);
            }
        }
    }

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The whole lifecycle is run down so the next test, or openHistory, starts with a
            // fresh activity.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    @Test
    public void disciplinesLeadToTopicsThenToPricedRatedCoursesAndBack() throws Exception {
        // Pager page 0 shows disciplines, 1 topics, 2 courses and 3 search; the list helpers take
        // that page position.
        host(DisciplinesTabFragment::newInstance);
        RecyclerView disciplines = list(R.id.disciplinesList, 0);
        // rows returns -1 until every adapter item is bound, so this waits for exactly two
        // laid-out disciplines.
        waitFor(() -> rows(disciplines) == 2);
        assertEquals("Nursing", text(disciplines, 0, R.id.textViewDisciplineName));

        click(disciplines, 0);
        assertEquals("Topics", toolbar().getTitle().toString());
        RecyclerView topics = list(R.id.disciplinesList, 1);
        waitFor(() -> rows(topics) == 2);
        ((EditText) page(1).findViewById(R.id.textViewFilter)).setText("PHARM");
        waitFor(() -> rows(topics) == 1);
        assertEquals("Pharmacology", text(topics, 0, R.id.textViewDisciplineName));

        click(topics, 0);
        assertEquals("Courses", toolbar().getTitle().toString());
        RecyclerView courses = list(R.id.courseList, 2);
        waitFor(() -> rows(courses) == 1);
        assertEquals("Safe Medication Administration", text(courses, 0, R.id.textCourseName));
        assertEquals("$29.99", text(courses, 0, R.id.textPrice));
        assertEquals("1 reviews", text(courses, 0, R.id.textReviewCount));
        assertEquals(5.0f, ((RatingView) row(courses, 0).findViewById(R.id.rateBar)).getRating(), 0.01f);
        assertEquals("Not purchased", text(courses, 0, R.id.textResult));
        assertEquals("Get course", text(courses, 0, R.id.buttonLearn));

        // Home steps back one page, from courses at 2 to topics at 1, and restores that page's
        // title.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertEquals(1, pager().getCurrentItem());
        assertEquals("Topics", toolbar().getTitle().toString());
    }

    @Test
    public void searchFindsDisciplinesTopicsAndCoursesAndOpensTheChosenOne() throws Exception {
        host(DisciplinesTabFragment::newInstance);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        idle();
        assertEquals(3, pager().getCurrentItem());
        assertEquals("Search", toolbar().getTitle().toString());

        RecyclerView results = search("ethics");
        waitFor(() -> rows(results) == 2);
        assertEquals("Ethics", text(results, 0, R.id.textSearchName));
        assertEquals("Discipline", text(results, 0, R.id.textSearchType));
        assertEquals("Infection and Ethics", text(results, 1, R.id.textSearchName));
        click(results, 0);
        // Choosing a discipline result goes through Host.onFragmentInteraction to showDiscipline,
        // which lands on the topics page with that discipline's topics.
        assertEquals(1, pager().getCurrentItem());
        RecyclerView topics = list(R.id.disciplinesList, 1);
        waitFor(() -> rows(topics) == 1);
        assertEquals("Infection and Ethics", text(topics, 0, R.id.textViewDisciplineName));

        // Home from topics returns to search at 3, the page it was opened from, not to the
        // disciplines.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertEquals(3, pager().getCurrentItem());
        search("infection");
        // The list still holds two rows from "ethics", so a row count alone could pass too early;
        // the Course type in the second row shows the new results have arrived.
        waitFor(() -> rows(results) == 2 && text(results, 1, R.id.textSearchType).equals("Course"));
        click(results, 0);
        RecyclerView courses = list(R.id.courseList, 2);
        waitFor(() -> rows(courses) == 1);
        assertEquals("Infection Control Update", text(courses, 0, R.id.textCourseName));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        // A course result carries no routing key for Host, so its bundle lands in handedOn instead
        // of opening a page.
        click(results, 1);
        Course course = ((Host) activity).handedOn.get(0).getParcelable(GlobalSearchFragment.courseKey);
        assertEquals(102, course.getCourseId());
        assertEquals("Infection Control Update", course.getCourseName());
    }

    @Test
    public void myCoursesShowStatusRetakesAndExpiryAndHandOnTheCourse() throws Exception {
        signIn();
        // The time is in seconds: now plus 3 × 86400 = 259200 s is an expiry three days ahead, so
        // course 101 shows an "Expires on" date.
        courseRecord(101).addProperty("validity_end_date", System.currentTimeMillis() / 1000 + 3 * 86400);
        host(MyCoursesFragment::newInstance);
        RecyclerView courses = activity.findViewById(R.id.courseList);
        waitFor(() -> rows(courses) == 2);
        assertEquals("Fall Prevention in Acute Care", text(courses, 0, R.id.textCourseName));
        assertEquals("In progress", text(courses, 0, R.id.textResult));
        assertEquals("Retakes left: 4", text(courses, 0, R.id.textRetakes));
        assertTrue(text(courses, 0, R.id.textExpiration).startsWith("Expires on "));
        assertEquals("Passed", text(courses, 1, R.id.textResult));
        assertEquals(View.GONE, row(courses, 1).findViewById(R.id.textExpiration).getVisibility());
        assertTrue(row(courses, 1).findViewById(R.id.buttonDownloadCertificate).isShown());

        // The clicks come in this order so that handedOn entries 0, 1 and 2 match learn, syllabus
        // and history.
        row(courses, 0).findViewById(R.id.buttonLearn).performClick();
        row(courses, 1).findViewById(R.id.buttonSeeSyllabus).performClick();
        row(courses, 1).findViewById(R.id.buttonHistory).performClick();
        List<Bundle> handedOn = ((Host) activity).handedOn;
        assertEquals(101, ((Course) handedOn.get(0).getParcelable("COURSE_CLICKED")).getCourseId());
        assertEquals("COURSE_FRAGMENT", handedOn.get(0).getString("CourseActivity#LOAD_FRAGMENT"));
        assertEquals(103, ((Course) handedOn.get(1).getParcelable("COURSE_CLICKED")).getCourseId());
        assertEquals("SYLLABUS_FRAGMENT", handedOn.get(1).getString("CourseActivity#LOAD_FRAGMENT"));
        assertEquals(503, handedOn.get(2).getInt("COURSE_HISTORY_CLICKED"));
        assertEquals("Safe Medication Administration", handedOn.get(2).getString("COURSE_NAME"));
    }

    @Test
    public void myCoursesAreReadFromTheStoreWhenOffline() throws Exception {
        signIn();
        host(MyCoursesFragment::newInstance);
        RecyclerView courses = activity.findViewById(R.id.courseList);
        waitFor(() -> rows(courses) == 2);

        goOffline();
        // The server now lists one course fewer; still seeing two rows proves the reload read the
        // local store, not the server.
        server.state().userByEmail("user@example.com").getAsJsonArray("courses").remove(0);
        ((Refreshable) activity.getSupportFragmentManager().findFragmentById(R.id.container)).reloadFromArguments(null);
        idle();
        assertEquals(2, rows(courses));
        assertEquals("Fall Prevention in Acute Care", text(courses, 0, R.id.textCourseName));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
    }

    @Test
    public void examHistoryShowsEachAttemptAndDownloadsTheCertificate() throws Exception {
        signIn();
        openHistory(503);
        // recreate rebuilds the activity from the same intent, as a rotation does, and the checks
        // below run on the new instance.
        activity = controller.recreate().get(); // a rotation: the same course's history again
        assertEquals("Exam history", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Safe Medication Administration", ((TextView) activity.findViewById(R.id.textExamName)).getText().toString());
        RecyclerView attempts = activity.findViewById(R.id.historyList);
        waitFor(() -> rows(attempts) == 2);
        assertEquals("Failed", text(attempts, 0, R.id.textExamStatus));
        assertEquals("Passed", text(attempts, 1, R.id.textExamStatus));
        // Only the shape is checked, digits separated by slashes, so the test does not depend on
        // the locale's field order.
        assertTrue(text(attempts, 1, R.id.textExamDate).matches("\\d+/\\d+/\\d+"));
        assertFalse(row(attempts, 0).findViewById(R.id.imageCertificate).isShown());
        ImageView certificate = row(attempts, 1).findViewById(R.id.imageCertificate);
        assertNotNull(certificate.getDrawable());

        certificate.performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's DownloadManager shadow records requests instead of downloading, so the URL
        // can be read back.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(server.baseUrl() + "certificates/c503-seed.pdf",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // The file must also exist on the server, so the URL is served and not just well formed.
        assertNotNull(server.state().file("certificates/c503-seed.pdf"));
    }

    @Test
    public void examHistoryTellsAFailedFetchAndIsReadFromTheStoreWhenOffline() throws Exception {
        signIn();
        // The server has no history for 999, so the fetch fails and the screen reports it in a
        // dialog.
        openHistory(999);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The exam history could not be loaded.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Loading 503 online first fills the local store that the offline open below reads.
        openHistory(503);
        waitFor(() -> rows(activity.findViewById(R.id.historyList)) == 2);
        goOffline();
        openHistory(503);
        // No waitFor here: the rows must come from the store as soon as openHistory returns.
        assertEquals(2, rows(activity.findViewById(R.id.historyList)));
        assertEquals("Passed", text(activity.findViewById(R.id.historyList), 1, R.id.textExamStatus));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
    }

    @Test
    public void promotionsShowCardsWithImageDatesAndTextAndHandOnTheTappedOne() throws Exception {
        host(PromotionsFragment::newInstance);
        RecyclerView cards = activity.findViewById(R.id.cardList);
        waitFor(() -> rows(cards) == 2);
        assertEquals("Infection Control Update", text(cards, 0, R.id.textTitle));
        assertEquals("Infection control at a lower price.", text(cards, 0, R.id.textDesc));
        assertEquals("Fall prevention week", text(cards, 1, R.id.textTitle));
        // 30 × 86400000 ms = 2,592,000,000, which exceeds int's 2,147,483,647, hence the long
        // literal; the card's end date must read 30 days from now in the default date format.
        assertEquals(DateFormat.getDateInstance().format(new Date(System.currentTimeMillis() + 30 * 86400000L)),
                text(cards, 1, R.id.textEndDate));
        // Picasso hands its decoded images over in batches after 200 ms of the (paused) clock
        waitFor(() -> {
            // Each poll moves the paused clock another 200 ms on, until the first card's image is
            // a decoded bitmap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((ImageView) row(cards, 0).findViewById(R.id.promoImage)).getDrawable() instanceof BitmapDrawable;
        });

        click(cards, 1);
        CourseSummary promotion = ((Host) activity).handedOn.get(0).getParcelable("PROMOTION_CLICKED");
        assertEquals(101, promotion.getCourseId());
    }

    // --- helpers ---

    /** Starts the exam history as HomeActivity does: with the bundle the History button hands on. */
    private void openHistory(int historyId) {
        // These are the same two extras the History button hands on in the My courses test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamHistoryActivity.class)
                .putExtra("COURSE_HISTORY_CLICKED", historyId)
                .putExtra("COURSE_NAME", "Safe Medication Administration");
        // Any hosted activity is closed first, so only one activity is alive at a time.
        tearDown();
        controller = Robolectric.buildActivity(ExamHistoryActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void signIn() throws Exception {
        // Logs in through the API rather than through a screen; the tests that show the user's
        // courses or history call this first.
        assertTrue(ApiManager.getInstance().getAuthApi().login(new LoginRequest("user@example.com", "secret")).execute().isSuccessful());
    }

    /** The live server record of one of user@example.com's courses. */
    private com.google.gson.JsonObject courseRecord(int courseId) {
        // Searches the server's live JSON, so a property added to the returned object changes what
        // the server sends next.
        for (com.google.gson.JsonElement r : server.state().userByEmail("user@example.com").getAsJsonArray("courses")) {
            if (r.getAsJsonObject().get("course_id").getAsInt() == courseId) {
                return r.getAsJsonObject();
            }
        }
        throw new AssertionError(courseId);
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, NetworkUtils.isOnline returns false for the rest of the
        // test.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Types the keyword in the search box, sends it with the keyboard's search action, and gives the result list. */
    private RecyclerView search(String keyword) {
        EditText input = page(3).findViewById(R.id.searchInput);
        input.setText(keyword);
        // Calls the editor action directly, as the keyboard's search key would, so the fragment
        // starts the search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result list is the same view for every search, so a test can keep one reference
        // across searches.
        return list(R.id.searchResults, 3);
    }

    private void host(Supplier<Fragment> page) {
        Host.page = page;
        controller = Robolectric.buildActivity(Host.class).setup();
        activity = controller.get();
        idle();
    }

    private Toolbar toolbar() {
        return ((Host) activity).toolbar;
    }

    private android.support.v4.view.ViewPager pager() {
        return activity.findViewById(R.id.pagerDiscipline);
    }

    /** The root view of a page of the disciplines pager. */
    private View page(int position) {
        Fragment container = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Takes the child fragment at that position in the hosted page's list, so it relies on the
        // pager's fragments having been added in page order.
        return container.getChildFragmentManager().getFragments().get(position).getView();
    }

    private RecyclerView list(int id, int position) {
        return page(position).findViewById(id);
    }

    private static int rows(RecyclerView list) {
        // The list is measured and laid out at a fixed 1080 by 4000 pixels, since it is never
        // drawn in a real window; that height leaves room for every row these tests expect.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // -1 means the adapter and the laid-out rows disagree, for example 3 items but only 2
        // bound children while the data is still changing, so a check like rows(list) == 2 cannot
        // pass early.
        return list.getAdapter().getItemCount() == list.getChildCount() ? list.getChildCount() : -1;
    }

    private static View row(RecyclerView list, int position) {
        // The list is laid out first; without that, the view holder would not exist and the lookup
        // would return null.
        rows(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void click(RecyclerView list, int position) {
        row(list, position).performClick();
        // idle follows each click so the test sees the screen after the click's effects.
        idle();
    }
}
