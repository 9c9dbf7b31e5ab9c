/*
 * Drives the app's entry screens under Robolectric and checks each one against the server state
 * from TestServer.get(): sign-in, activation links, demo course, registration, forgot password,
 * home tabs, promotions, offline mode, settings and the Firebase services. Every activity is
 * launched through start(), which builds it, sets it up and records its controller so tearDown can
 * pause, stop and destroy it. Moves between screens are checked with started(), which polls until
 * the shadow records the expected next activity and then takes that intent. Server effects are
 * read back through server.state(), and session state through the AppPreferences instance.
 */
package com.ralrelin.medicredits;

import static com.ralrelin.medicredits.MainLooper.idle;
import static com.ralrelin.medicredits.MainLooper.waitFor;
import static com.ralrelin.medicredits.MainLooper.waitForDialog;
import static com.ralrelin.medicredits.MainLooper.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.push.NMFirebaseInstanceIdService;
import com.zalvivan.nmlearningcore.utils.Md5Utils;
import com.ralrelin.medicredits.push.NMFirebaseMessagingService;
import com.ralrelin.medicredits.ui.ChangePasswordActivity;
import com.ralrelin.medicredits.ui.CourseActivity;
import com.ralrelin.medicredits.ui.DisciplinesTabFragment;
import com.ralrelin.medicredits.ui.ForgotPasswordActivity;
import com.ralrelin.medicredits.ui.HomeActivity;
import com.ralrelin.medicredits.ui.LoginActivity;
import com.ralrelin.medicredits.ui.MyCoursesFragment;
import com.ralrelin.medicredits.ui.ProfileFragment;
import com.ralrelin.medicredits.ui.PromotionActivity;
import com.ralrelin.medicredits.ui.PromotionsFragment;
import com.ralrelin.medicredits.ui.RegistrationActivity;
import com.ralrelin.medicredits.ui.SettingsFragment;
import com.ralrelin.medicredits.ui.widget.FragmentPageAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/**
 * Start, sign-in, activation, demo, registration, forgot password, home tabs, settings and push,
 * each as the app joins it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    /**
     * Application context used by every helper; its package manager resolves the launcher and link
     * intents against the app's manifest.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set before each test from TestServer.get(); its state() is where tests plant tokens and read
     * users, mails, pages and settings.
     */
    private StandInServer server;
    /**
     * Controllers from start(), in creation order. Tests that restart a screen remove index 0 and
     * destroy it themselves, so tearDown never destroys it twice. recreate() relies on the last
     * entry being the current activity.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Fetched in every test's setup rather than once for the class.
        server = TestServer.get();
    }

    @After
    public void tearDown() {
        // JUnit makes a new test instance per test, so this list only holds controllers from the
        // test that just ran.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void launcherShowsSignInWithVersionAndAStoredSessionGoesHome() throws Exception {
        // The intent is limited to the app's package so that resolveActivity returns this app's
        // entry point and no other launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        Activity login = start(LoginActivity.class, launcher);
        assertEquals("v1.0", text(login, R.id.textViewVersion));
        assertTrue(login.findViewById(R.id.buttonLogin).isEnabled());

        // The first sign-in screen is torn down before the token is stored, so the second launch
        // reads the session during its own creation.
        controllers.remove(0).pause().stop().destroy();
        // A token issued by the server for the user counts as a stored session; with it, the same
        // launcher intent must route straight to Home.
        prefs().setAuthToken(server.state().issueToken("user@example.com"));
        started(start(LoginActivity.class, launcher), HomeActivity.class);
    }

    @Test
    public void signInGoesHomeAfterAWrongPasswordShowsTheError() throws Exception {
        Activity login = start(LoginActivity.class, null);
        signIn(login, "user@example.com", "wrong");
        // The message joins a heading and the server's reason with a newline. The email field must
        // be enabled again afterwards, so the form is unlocked after the failure.
        assertEquals("Sign-in failed.\nWrong e-mail or password.", dialogMessage(waitForDialog()));
        assertTrue(login.findViewById(R.id.editTextEmail).isEnabled());

        // The retry runs on the same activity and must both start Home and finish the sign-in
        // screen.
        signIn(login, "user@example.com", "secret");
        started(login, HomeActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aTemporaryPasswordLeadsToChangePasswordFirst() throws Exception {
        // The server's password reset mails a temporary password in the body of its first mail.
        // Signing in with it must open ChangePasswordActivity instead of Home.
        server.state().passwordReset(json("email", "user@example.com"));
        String temporary = server.state().mails().get(0).get("body").getAsString();
        Activity login = start(LoginActivity.class, null);
        signIn(login, "user@example.com", temporary);
        started(login, ChangePasswordActivity.class);
    }

    @Test
    public void facebookSignInThroughTheStandInGoesHome() throws Exception {
        Activity login = start(LoginActivity.class, null);
        click(login, R.id.buttonFbLogin);
        // the platform hands the Facebook activity's result back to the fragment
        fragment(login, R.id.container).onActivityResult(0xface, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-123"));
        started(login, HomeActivity.class);
    }

    @Test
    public void activationLinkActivatesTheAccountAndAnActiveOneIsToldSo() throws Exception {
        // The link must resolve to LoginActivity, which checks the manifest's view filter for this
        // path. The last path segment is the activation code.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8089/activate/act-pending-3"));
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity login = start(LoginActivity.class, link);
        Dialog dialog = waitForDialog();
        assertEquals("Your account is activated. You can sign in now.", dialogMessage(dialog));
        // The server is checked directly: the pending user's e-mail flag is now true.
        assertTrue(server.state().userByEmail("pending@example.com").get("is_email_authenticated").getAsBoolean());
        // button1 is the dialog's positive button. After it is pressed and the looper idles, the
        // sign-in form must be usable.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(login.findViewById(R.id.buttonLogin).isEnabled());

        controllers.remove(0).pause().stop().destroy();
        // The same link a second time finds the account already active and gets its own message
        // instead of an error.
        start(LoginActivity.class, link);
        Dialog active = waitForDialog();
        assertEquals("Your account is already active. You can sign in.", dialogMessage(active));
        active.dismiss();

        // a link whose code is unknown: the error, and the form to sign in
        controllers.remove(0).pause().stop().destroy();
        Activity unknown = start(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8089/activate/act-unknown")));
        // Only the opening sentence of the message is compared.
        assertTrue(dialogMessage(waitForDialog()).startsWith("The account could not be activated."));
        assertTrue(unknown.findViewById(R.id.buttonLogin).isEnabled());
    }

    @Test
    public void demoCourseOpensTheDemoCourse() throws Exception {
        Activity login = start(LoginActivity.class, null);
        click(login, R.id.buttonDemoCourse);
        // The demo opens CourseActivity with IS_DEMO set, the course fragment selected and a
        // parcelled course attached.
        Intent course = started(login, CourseActivity.class);
        assertTrue(course.getBooleanExtra("IS_DEMO", false));
        assertEquals("COURSE_FRAGMENT", course.getStringExtra("CourseActivity#LOAD_FRAGMENT"));
        assertNotNull(course.getParcelableExtra("COURSE"));
    }

    @Test
    public void createAccountWalksPrivacyAndTermsThenSignsUpAndSignsIn() throws Exception {
        // The sign-in screen only has to fire the intent. RegistrationActivity is then started
        // separately, because Robolectric records started activities without launching them.
        started(click(start(LoginActivity.class, null), R.id.buttonCreateNewAccount), RegistrationActivity.class);
        RegistrationActivity registration = start(RegistrationActivity.class, null);
        ViewPager pager = registration.findViewById(R.id.pager);
        // Tapping the terms text opens page 1, the privacy policy. Accepting it moves to page 2,
        // the terms. Accepting those returns to page 0 with the tick set.
        click(registration, R.id.textAcceptTerms);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Privacy policy", registration.getSupportActionBar().getTitle());
        acceptPage(registration, pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Terms and conditions", registration.getSupportActionBar().getTitle());
        acceptPage(registration, pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((CheckBox) registration.findViewById(R.id.inputAcceptTerms)).isChecked());

        fillRegistration(registration);
        click(registration, R.id.buttonSignUp);
        Dialog dialog = waitForDialog();
        // Success is checked by the dialog title. The new user must already exist on the server
        // before the positive button is pressed.
        assertEquals("Registration successful", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertNotNull(server.state().userByEmail("new.user@example.com"));
        dialog.findViewById(android.R.id.button1).performClick();
        Intent home = started(registration, HomeActivity.class);
        // The flags must be exactly NEW_TASK | CLEAR_TASK, so Home replaces the whole task and no
        // other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void signUpWithoutTheAcceptedTermsTickIsRefused() throws Exception {
        RegistrationActivity registration = start(RegistrationActivity.class, null);
        fillRegistration(registration);
        click(registration, R.id.buttonSignUp);
        // With the tick unset, sign-up is refused before any request: the error shows, the loading
        // view stays gone and the server has no such user.
        assertTrue(text(registration, R.id.textErrorMessage).contains("Please accept the terms and conditions."));
        assertEquals(View.GONE, registration.findViewById(R.id.loadingView).getVisibility());
        assertNull(server.state().userByEmail("new.user@example.com"));
    }

    @Test
    public void forgotPasswordMailsANewPasswordAndReturnsToSignIn() throws Exception {
        // As with registration, the sign-in screen only fires the intent and the screen is then
        // started directly.
        started(click(start(LoginActivity.class, null), R.id.textViewForgotPassWord), ForgotPasswordActivity.class);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, null);
        assertEquals("Forgot password", forgot.getSupportActionBar().getTitle());
        setText(forgot, R.id.inputEmail, "nobody@example.com");
        click(forgot, R.id.buttonSendPassword);
        // An unknown address keeps the screen open, with the server's reason under the heading.
        assertEquals("The new password could not be sent.\nNo user with this e-mail was found.", dialogMessage(waitForDialog()));
        assertFalse(forgot.isFinishing());

        setText(forgot, R.id.inputEmail, "user@example.com");
        click(forgot, R.id.buttonSendPassword);
        // A known address finishes the screen. The first mail recorded by the server must be
        // addressed to that user.
        waitFor(forgot::isFinishing);
        assertEquals("user@example.com", server.state().mails().get(0).get("to").getAsString());
    }

    @Test
    public void homeTabsOpenTheirScreens() throws Exception {
        // openHome stores a token, a user id and the loaded user prefs before Home is created.
        HomeActivity home = openHome();
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        String[] titles = {"Home", "Disciplines", "My courses", "My profile", "Settings"};
        Class<?>[] screens = {PromotionsFragment.class, DisciplinesTabFragment.class, MyCoursesFragment.class,
                ProfileFragment.class, SettingsFragment.class};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // Only the first four tabs carry icons; Settings has text only.
            assertEquals(i < 4, tabs.getTabAt(i).getIcon() != null);
        }
        for (int i = 0; i < 5; i++) {
            // Each selection is idled so the pager switches pages and the toolbar title follows
            // before it is read.
            tabs.getTabAt(i).select();
            idle();
            assertEquals(titles[i], ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
            Fragment screen = tab(home, i);
            assertTrue(screens[i].isInstance(screen));
            // The screen must be resumed and inflated, not merely created by the adapter.
            assertTrue(screen.isResumed() && screen.getView() != null);
        }

        // a rotation: the pager shows the restored pages
        HomeActivity again = recreate();
        // After recreation the five tabs must be rebuilt and the page at index 3 restored and
        // resumed.
        assertEquals(5, ((TabLayout) again.findViewById(R.id.tabs)).getTabCount());
        assertTrue(tab(again, 3) instanceof ProfileFragment && tab(again, 3).isResumed());
    }

    @Test
    public void aPromotionOpensItsPageAndThenTheCoursesSyllabus() throws Exception {
        HomeActivity home = openHome();
        RecyclerView cards = home.findViewById(R.id.cardList);
        // Cards are loaded asynchronously, so the list is polled until a first child exists.
        waitFor(() -> cards.getChildCount() > 0);
        cards.getChildAt(0).performClick();
        Intent page = started(home, PromotionActivity.class);

        // The promotion screen is launched with the exact intent Home sent, so it reads Home's
        // extras.
        PromotionActivity promotion = start(PromotionActivity.class, page);
        String title = text(promotion, R.id.textTitle);
        assertFalse(title.isEmpty());
        assertEquals(title, promotion.getSupportActionBar().getTitle());
        // After recreation the same title must be shown again.
        promotion = recreate();
        assertEquals(title, text(promotion, R.id.textTitle));
        click(promotion, R.id.buttonViewCourse);
        Intent course = started(promotion, CourseActivity.class);
        // From a promotion, the course opens on the syllabus fragment and the promotion screen
        // finishes.
        assertEquals("SYLLABUS_FRAGMENT", course.getStringExtra("CourseActivity#LOAD_FRAGMENT"));
        assertNotNull(course.<Course>getParcelableExtra("COURSE"));
        assertTrue(promotion.isFinishing());
    }

    @Test
    public void offlineOnlyMyCoursesStaysEnabled() throws Exception {
        // A null active network is what the app's connectivity check sees when checking this
        // test's offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeActivity home = openHome();
        // getLatestDialog is read without waiting, so the offline dialog must already be shown by
        // the end of setup and idle.
        assertEquals("You are offline. Only My courses is available.", dialogMessage(ShadowDialog.getLatestDialog()));
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("My courses", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        // The TabLayout's first child is its strip of tab views. My courses at index 2 must be
        // fully opaque and the others half transparent, compared with zero tolerance.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < 5; i++) {
            assertEquals(i == 2 ? 1f : 0.5f, strip.getChildAt(i).getAlpha(), 0f);
        }
    }

    @Test
    public void settingsLoadAndSaveWifiOnlyIsKeptAndLogOutReturnsToSignIn() throws Exception {
        HomeActivity home = openHome();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(4).select();
        // The fragment view is captured once. Its loading view is then polled until the settings
        // from the server are shown.
        View settings = tab(home, 4).getView();
        waitFor(() -> settings.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        CheckBox promo = settings.findViewById(R.id.checkBoxPromo);
        // Expected server values for this user: system and e-mail on, promo off.
        assertTrue(((CheckBox) settings.findViewById(R.id.checkBoxSystem)).isChecked());
        assertFalse(promo.isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.checkBoxEmail)).isChecked());

        promo.performClick();
        settings.findViewById(R.id.buttonSaveSettings).performClick();
        // This is the server's live settings object, so polling it sees the saved value arrive.
        JsonObject saved = server.state().userByEmail("user@example.com").getAsJsonObject("settings");
        waitFor(() -> saved.get("promo").getAsBoolean());

        // Wifi-only is a local preference. It is read back at once, with no save button involved.
        settings.findViewById(R.id.checkBoxWifiOnly).performClick();
        assertTrue(prefs().isWifiOnlyDownload());

        // The token is read before logout, because logout clears it locally. Afterwards the server
        // must no longer count it as signed in.
        String token = prefs().getAuthToken();
        settings.findViewById(R.id.buttonLogout).performClick();
        started(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(prefs().hasAuthToken());
        assertFalse(server.state().isSignedIn(token));
    }

    @Test
    public void aPushMessageBecomesANotificationWhoseTapOpensSignIn() {
        // a message with a data payload alone has nothing to show
        Robolectric.buildService(NMFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)).create().startCommand(0, 1);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        Robolectric.buildService(NMFirebaseMessagingService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(FirebaseMessagingService.EXTRA_TITLE, "New course")
                .putExtra(FirebaseMessagingService.EXTRA_BODY, "Wound care is out.")).create().startCommand(0, 1);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("New course", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Wound care is out.", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aTokenRefreshRefreshesTheSession() throws Exception {
        prefs().setAuthToken(server.state().issueToken("user@example.com"));
        prefs().setUserId("stale");
        Robolectric.buildService(NMFirebaseInstanceIdService.class,
                new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH)).create().startCommand(0, 1);
        waitFor(() -> Md5Utils.md5("user@example.com").equals(prefs().getUserId()));
    }

    // --- helpers ---

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and visible. Idling afterwards runs work posted
        // during those steps, before the test reads any views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Recreates the last started activity, as a rotation does. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T recreate() {
        // Recreates the last recorded controller in place. That controller stays in the list, so
        // tearDown destroys the new instance.
        T activity = (T) controllers.get(controllers.size() - 1).recreate().get();
        idle();
        return activity;
    }

    /** Signs in as user@example.com and opens Home. */
    private HomeActivity openHome() {
        // The user id must be the MD5 of the e-mail for Home to find this user's stored data.
        prefs().setAuthToken(server.state().issueToken("user@example.com"));
        prefs().setUserId(Md5Utils.md5("user@example.com"));
        prefs().loadUserPrefs(app);
        return start(HomeActivity.class, null);
    }

    private static Fragment tab(HomeActivity home, int position) {
        // Pages are taken from the app's FragmentPageAdapter by position, so an index maps
        // straight to a tab.
        return ((FragmentPageAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getFragment(position);
    }

    private void signIn(Activity login, String email, String password) {
        setText(login, R.id.editTextEmail, email);
        setText(login, R.id.editTextPassword, password);
        click(login, R.id.buttonLogin);
    }

    private void fillRegistration(Activity registration) {
        setText(registration, R.id.inputFirstName, "Nell");
        setText(registration, R.id.inputLastName, "Newman");
        setText(registration, R.id.inputEmail, "new.user@example.com");
        setText(registration, R.id.inputPassword, "long-enough");
    }

    /** Waits for the current privacy or terms page to load, then presses its OK. */
    private void acceptPage(RegistrationActivity registration, ViewPager pager) throws InterruptedException {
        // The page is looked up for the current item. It must have a loading view and an accept
        // button, as the privacy and terms pages do.
        View page = ((FragmentPageAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
        waitFor(() -> page.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        page.findViewById(R.id.button_accept).performClick();
        idle();
    }

    private static Fragment fragment(Activity activity, int container) {
        // The cast assumes a support FragmentActivity, whose fragment manager holds the sign-in
        // fragment.
        return ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(container);
    }

    /** Waits until the activity has started the given screen, and returns the intent it used. */
    private static Intent started(Activity from, Class<? extends Activity> screen) throws InterruptedException {
        // peekNextStartedActivity does not consume, so the poll can retry. getNextStartedActivity
        // then removes the intent, so a later started() on the same activity sees the next one.
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && screen.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Returns the activity so a click can feed straight into started().
     */
    private static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return activity;
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AppPreferences prefs() {
        // The app's screens read the same preferences through getInstance, so values set here are
        // what they see.
        return AppPreferences.getInstance(app);
    }

    private static JsonObject json(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }
}
