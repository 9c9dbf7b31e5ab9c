package com.ralrelin.medicredits;

import static com.ralrelin.medicredits.MainLooper.idle;
import static com.ralrelin.medicredits.MainLooper.waitFor;
import static com.ralrelin.medicredits.MainLooper.waitForDialog;
import static com.ralrelin.medicredits.MainLooper.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.ralrelin.medicredits.ui.AboutUsFragment;
import com.ralrelin.medicredits.ui.ContactUsFragment;
import com.ralrelin.medicredits.ui.FaqFragment;
import com.ralrelin.medicredits.ui.InfoActivity;
import com.ralrelin.medicredits.ui.PrivacyFragment;
import com.ralrelin.medicredits.ui.ReportProblemFragment;
import com.ralrelin.medicredits.ui.TermsAndConditionsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import fr.ganfra.materialspinner.MaterialSpinner;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private StandInServer server;
    /**
     * Controller of the activity under test, replaced when a test rebuilds the activity, so
     * tearDown only ends the last one.
     */
    private ActivityController<InfoActivity> controller;
    private InfoActivity activity;

    @Before
    public void setUp() {
        server = TestServer.get();
        // signed out (AppPreferences is a singleton that outlives a test): no profile prefill
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).removeAuthToken();
    }

    @After
    public void tearDown() {
        // Null when a test failed before open() built an activity.
        if (controller != null) {
            // Takes the activity down through its lifecycle so nothing from it runs into the next
            // test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void hubOpensOnAboutAndLinksOpenEachScreenWithItsTitle() throws Exception {
        // open() has already waited for the loading view to go, so the WebView holds the About
        // HTML.
        open();
        assertTrue(html(R.id.webViewTextInfoContact).contains("<h1>About</h1>"));

        // Each call goes from the hub to a screen and back again; Contact and Report pass 0 and
        // null because they have no WebView to check.
        openAndBack(R.id.textViewTerms, TermsAndConditionsFragment.class, "Terms and conditions", R.id.textTerms, "<h1>Terms</h1>");
        openAndBack(R.id.textViewPrivacy, PrivacyFragment.class, "Privacy policy", R.id.webViewTextPrivacy, "<h1>Privacy</h1>");
        openAndBack(R.id.action_faq, FaqFragment.class, "FAQ", R.id.webViewTextFaq, "<h1>FAQ</h1>");
        openAndBack(R.id.buttonContactUs, ContactUsFragment.class, "Contact us", 0, null);
        openAndBack(R.id.buttonReportProblem, ReportProblemFragment.class, "Report a problem", 0, null);
    }

    @Test
    public void aboutIsShownFromTheStoreWhenOffline() throws Exception {
        open();
        // The first activity fetched About online; it is destroyed before the network goes away so
        // the rebuilt one must show About offline.
        controller.pause().stop().destroy();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the rebuilt activity sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        controller = Robolectric.buildActivity(InfoActivity.class).setup();
        activity = controller.get();
        // A single idle rather than waitFor: About must be on screen, with the loading view gone,
        // without waiting on any network answer.
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        assertTrue(html(R.id.webViewTextInfoContact).contains("<h1>About</h1>"));
    }

    @Test
    public void contactUsSendsAValidFormAndConfirmsIt() throws Exception {
        // signed in as a user without a middle name: the profile fills in the name and e-mail
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setAuthToken(server.state().issueToken("fb.user@example.com"));
        open();
        click(R.id.buttonContactUs);
        EditText name = activity.findViewById(R.id.nameContact);
        // The name is filled in from the profile answer and the field is then disabled, so this
        // has to wait for that request.
        waitFor(() -> "Frank Book".equals(name.getText().toString()) && !name.isEnabled());
        setText(R.id.descriptionContact, "Where is my certificate?");
        setText(R.id.subjectContact, "Certificate");
        click(R.id.sendContactUs);

        // Sending is asynchronous; waitForDialog idles until the confirmation dialog is showing.
        Dialog dialog = waitForDialog();
        assertEquals("Your message was sent successfully.", dialogMessage(dialog));
        List<JsonObject> contacts = server.state().contacts();
        assertEquals(1, contacts.size());
        // The e-mail was never typed, so the stored one shows the profile prefill was sent.
        assertEquals("fb.user@example.com", contacts.get(0).get("email").getAsString());
        assertEquals("Certificate", contacts.get(0).get("subject").getAsString());

        // android.R.id.button1 is the dialog's positive button; pressing it must bring back the
        // About screen.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(current() instanceof AboutUsFragment);
    }

    @Test
    public void contactUsRefusesAnInvalidEmail() throws Exception {
        open();
        click(R.id.buttonContactUs);
        fill("ann.example.com", "Ann Lee", "Where is my certificate?");
        setText(R.id.subjectContact, "Certificate");
        click(R.id.sendContactUs);

        // Validation runs before any request: the error shows after the click's idle, no dialog
        // ever opens and the server records nothing.
        TextView error = activity.findViewById(R.id.textErrorMessage);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().toString().contains("Please enter a valid e-mail address."));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.state().contacts().isEmpty());
    }

    @Test
    public void reportProblemSendsTheChosenSubjectWithItsIssueKey() throws Exception {
        open();
        click(R.id.buttonReportProblem);
        fill("ann@example.com", "Ann Lee", "The video does not start.");
        MaterialSpinner spinner = activity.findViewById(R.id.subjectContact);
        spinner.setSelection(2); // position 0 is the hint; 2 = ISSUE_CONTENT
        idle();
        click(R.id.sendReportAProblem);

        Dialog dialog = waitForDialog();
        assertEquals("Your message was sent successfully.", dialogMessage(dialog));
        List<JsonObject> reports = server.state().reports();
        assertEquals(1, reports.size());
        // The report carries the color key for the chosen subject; spinner position 2 maps to blue
        // and to the subject text Content issue.
        assertEquals("blue", reports.get(0).get("color").getAsString());
        assertEquals("Content issue", reports.get(0).get("subject").getAsString());
    }

    @Test
    public void reportProblemRefusesAFormWithoutSubject() throws Exception {
        open();
        click(R.id.buttonReportProblem);
        fill("ann@example.com", "Ann Lee", "The video does not start.");
        click(R.id.sendReportAProblem);

        MaterialSpinner spinner = activity.findViewById(R.id.subjectContact);
        // With no subject picked the spinner stays on its hint at position 0, the loading view
        // never shows and nothing is sent.
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.state().reports().isEmpty());
    }

    @Test
    public void contactAndReportFormsOpenForTypingWhenTheProfileFails() throws Exception {
        // A token the server does not know makes the profile request fail; both forms must still
        // drop the loading view and leave the e-mail field editable.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setAuthToken("expired-token");
        open();
        click(R.id.buttonContactUs);
        waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertTrue(activity.findViewById(R.id.emailContact).isEnabled());
        // Back to the hub, so the report button is on screen to be clicked.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        click(R.id.buttonReportProblem);
        waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertTrue(activity.findViewById(R.id.emailContact).isEnabled());
    }

    // --- helpers ---

    /** Starts the hub and waits for About to arrive from the server. */
    private void open() throws InterruptedException {
        // setup() runs create, start and resume; the loading view hides only once the About answer
        // arrives.
        controller = Robolectric.buildActivity(InfoActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertEquals("About us", title());
    }

    /**
     * Opens a screen from its link, checks its fragment class and title, and checks the WebView
     * HTML when html is given, then pops back and expects About again; webView is only read when
     * html is not null.
     */
    private void openAndBack(int link, Class<? extends Fragment> screen, String title, int webView, String html)
            throws InterruptedException {
        // FAQ is an options-menu action rather than a view, so it is clicked through the activity
        // shadow.
        if (link == R.id.action_faq) {
            shadowOf(activity).clickMenuItem(link);
        } else {
            activity.findViewById(link).performClick();
        }
        idle();
        assertTrue(screen.isInstance(current()));
        assertEquals(title, title());
        // Only the screens that load HTML need to wait, since their content comes from the server.
        if (html != null) {
            waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
            assertTrue(html(webView).contains(html));
        }
        // popBackStack is asynchronous; the idle runs the pop before the checks.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        assertTrue(current() instanceof AboutUsFragment);
        assertEquals("About us", title());
    }

    /**
     * Fills the fields both forms share; the subject is set by each test, since Contact uses a
     * text field and Report a spinner.
     */
    private void fill(String email, String name, String description) {
        setText(R.id.emailContact, email);
        setText(R.id.nameContact, name);
        setText(R.id.descriptionContact, description);
    }

    private void setText(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The fragment currently shown in the container, which each screen replaces.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * Reads the HTML last passed to loadDataWithBaseURL, taken from the WebView's shadow.
     */
    private String html(int webView) {
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadDataWithBaseURL().data;
    }
}
