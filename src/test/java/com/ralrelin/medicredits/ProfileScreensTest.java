package com.ralrelin.medicredits;

import static com.ralrelin.medicredits.MainLooper.idle;
import static com.ralrelin.medicredits.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvivan.nmlearningcore.bl.logic.ApiManager;
import com.zalvivan.nmlearningcore.bo.Licence;
import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.utils.Md5Utils;
import com.ralrelin.medicredits.ui.ProfileFragment;
import com.ralrelin.medicredits.ui.ProfileOtherModificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private StandInServer server;
    /**
     * Every activity started in a test, from the bottom up; only the last one is left resumed.
     */
    private final List<ActivityController<ProfileOtherModificationActivity>> controllers = new ArrayList<>();
    /**
     * The top activity, reassigned by launch() and where a test restarts a lower one.
     */
    private ProfileOtherModificationActivity activity;
    /**
     * The fragment openProfile added, kept so a test can call its onActivityResult directly.
     */
    private ProfileFragment profile;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    @After
    public void tearDown() {
        // Only the top controller is still resumed; the ones beneath were already paused and
        // stopped in launch().
        if (!controllers.isEmpty()) {
            controllers.get(controllers.size() - 1).pause().stop();
        }
        // Every controller is then destroyed, the stopped ones included.
        controllers.forEach(ActivityController::destroy);
    }

    @Test
    public void profileLoadsThenEditedFieldsAreSavedAndComeBack() throws Exception {
        openProfile("user@example.com");
        assertEquals("Jane", text(R.id.inputFirstName));
        // The seeded user has two licences in the list.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.licencesList)).getAdapter().getItemCount());
        Spinner states = activity.findViewById(R.id.spinnerState);
        assertEquals(5, states.getCount()); // a blank entry, then the server's four states
        assertEquals("California", states.getSelectedItem().toString());
        // Profile fields are read-only until the edit menu item is clicked.
        assertFalse(activity.findViewById(R.id.inputCity).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.edit_profile);
        assertTrue(activity.findViewById(R.id.inputCity).isEnabled());
        setText(R.id.inputCity, "Oakland");
        // Position 4 is the last of the four server states; the save must store it as state_id 44,
        // and the spinner shows Texas after the reload.
        states.setSelection(4);
        shadowOf(activity).clickMenuItem(R.id.save_profile);
        okOn("Your profile was saved.");
        // The loading view has to be gone before the spinner and field are checked again.
        waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);

        JsonObject user = server.state().userByEmail("user@example.com");
        assertEquals("Oakland", user.get("city").getAsString());
        assertEquals(44, user.get("state_id").getAsInt());
        assertEquals("Texas", states.getSelectedItem().toString());
        assertFalse(activity.findViewById(R.id.inputCity).isEnabled());
    }

    @Test
    public void profileIsSavedWithItsStateWhenTheStatesFailToLoad() throws Exception {
        JsonObject seed = new JsonParser().parse(new InputStreamReader(getClass().getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Replaces the seeded states with an array holding a bare string instead of state objects;
        // the save is still expected to leave state_id at 5.
        seed.add("states", new JsonParser().parse("[\"no state\"]"));
        server.state().reset(seed);
        signIn("user@example.com");
        launch(null);
        // Added by hand rather than through openProfile, whose wait needs a state spinner with
        // entries.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, ProfileFragment.newInstance()).commitNow();
        waitFor(() -> "Jane".equals(text(R.id.inputFirstName)));
        // As in openProfile, a short sleep and an idle let the late answers of the second load
        // come in before editing.
        Thread.sleep(200);
        idle();

        shadowOf(activity).clickMenuItem(R.id.edit_profile);
        setText(R.id.inputCity, "Oakland");
        shadowOf(activity).clickMenuItem(R.id.save_profile);
        okOn("Your profile was saved.");
        assertEquals("Oakland", server.state().userByEmail("user@example.com").get("city").getAsString());
        assertEquals(5, server.state().userByEmail("user@example.com").get("state_id").getAsInt());
    }

    @Test
    public void profileRefusesAnEmailTakenByAnotherUser() throws Exception {
        openProfile("user@example.com");
        shadowOf(activity).clickMenuItem(R.id.edit_profile);
        setText(R.id.inputEmail, "fb.user@example.com");
        shadowOf(activity).clickMenuItem(R.id.save_profile);

        okOn("An account with this e-mail already exists.");
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        // The save is refused: the stored last name is unchanged and the e-mail field stays
        // editable.
        assertEquals("Doe", server.state().userByEmail("user@example.com").get("last_name").getAsString());
        assertTrue(activity.findViewById(R.id.inputEmail).isEnabled());
    }

    @Test
    public void licenceIsAddedThenEditedThenDeleted() throws Exception {
        openProfile("user@example.com");
        startFromProfile(R.id.buttonAddLicence, "Add licence");
        setText(R.id.editTextLicenceNumber, "NY-42");
        ((Spinner) activity.findViewById(R.id.spinnerState)).setSelection(2);       // New York
        ((Spinner) activity.findViewById(R.id.spinnerLicenceType)).setSelection(2); // Nurse Practitioner
        // DatePickerDialog months count from 0, so 5 is June.
        pickExpirationDate(2030, 5, 15);
        click(R.id.buttonAddLicence);
        okOn("The licence was added.");
        // After an add the form clears for the next licence.
        assertEquals("", text(R.id.editTextLicenceNumber));
        // The new licence comes third; positions 2 in the two spinners give state_id 33 and
        // type_id 3.
        JsonObject added = licences().get(2).getAsJsonObject();
        assertEquals("NY-42", added.get("licence_number").getAsString());
        assertEquals(33, added.get("state_id").getAsInt());
        assertEquals(3, added.get("type_id").getAsInt());

        // a licence row hands its Licence to the host, which opens this screen with it
        Licence licence = ApiManager.getInstance().getUserApi().getLicences().execute().body().get(0);
        start(new Intent().putExtra("ProfileFragment#LICENCE_CLICKED", licence), "Licence");
        assertEquals("RN-100200", text(R.id.editTextLicenceNumber));
        assertEquals("California", ((Spinner) activity.findViewById(R.id.spinnerState)).getSelectedItem().toString());
        setText(R.id.editTextLicenceNumber, "RN-100201");
        click(R.id.buttonSave);
        okOn("The licence was saved.");
        assertEquals("RN-100201", licences().get(0).getAsJsonObject().get("licence_number").getAsString());

        // Delete first asks for confirmation and then reports success, so two dialogs are pressed
        // in turn.
        click(R.id.buttonDelete);
        okOn("Delete this licence?");
        okOn("The licence was deleted.");
        assertEquals(2, licences().size());
        // After the first licence is deleted, the one with id 12 moves to the front.
        assertEquals(12, licences().get(0).getAsJsonObject().get("licence_id").getAsInt());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void duplicateLicenceIsRefusedOnAddAndOnSave() throws Exception {
        signIn("user@example.com");
        // Started directly in add mode, with no profile host beneath it.
        start(new Intent().putExtra("PROFILE_MODIFICATION", "ADD_LICENCES"), "Add licence");
        setText(R.id.editTextLicenceNumber, "RN-100200");
        ((Spinner) activity.findViewById(R.id.spinnerState)).setSelection(1);       // California
        pickExpirationDate(2031, 0, 1);
        click(R.id.buttonAddLicence);
        // The same number and state as the first seeded licence are refused, and the form keeps
        // what was typed.
        okOn("The licence could not be added.\nThis licence is already registered.");
        assertEquals("RN-100200", text(R.id.editTextLicenceNumber));

        // Index 1 is the licence whose number NAT-778899 is checked below.
        Licence national = ApiManager.getInstance().getUserApi().getLicences().execute().body().get(1);
        start(new Intent().putExtra("ProfileFragment#LICENCE_CLICKED", national), "Licence");
        setText(R.id.editTextLicenceNumber, "RN-100200");
        // Toggling national and picking state and type make the edit duplicate an existing
        // licence.
        activity.findViewById(R.id.checkBoxNational).performClick();
        ((Spinner) activity.findViewById(R.id.spinnerState)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinnerLicenceType)).setSelection(0);
        click(R.id.buttonSave);
        okOn("This licence is already registered.");
        assertEquals(2, licences().size());
        // The refused save leaves the stored number as it was.
        assertEquals("NAT-778899", licences().get(1).getAsJsonObject().get("licence_number").getAsString());
    }

    @Test
    public void passwordIsChangedAfterAWrongOldPasswordIsRefused() throws Exception {
        openProfile("user@example.com");
        startFromProfile(R.id.buttonChangePassword, "Change password");
        setText(R.id.editTextOldPassword, "wrong-one");
        setText(R.id.editTextNewPassword, "better-secret");
        setText(R.id.editTextConfirmPassword, "better-secret");
        click(R.id.buttonCreateNewPassword);
        // A wrong old password keeps the screen open, so only the old password is typed again.
        okOn("The old password is wrong.");
        assertFalse(activity.isFinishing());

        setText(R.id.editTextOldPassword, "secret");
        click(R.id.buttonCreateNewPassword);
        okOn("Your password was changed.");
        assertTrue(activity.isFinishing());
        // The server stores the MD5 of the new password.
        assertEquals(Md5Utils.md5("better-secret"), server.state().userByEmail("user@example.com").get("password").getAsString());
    }

    @Test
    public void facebookOnlyAccountCreatesItsFirstPassword() throws Exception {
        openProfile("fb.user@example.com");
        // linking is refused until the account has a password
        click(R.id.buttonLinkFacebook);
        okOn("Please create a password first.");

        // An account with no password shows Create password in place of Change password.
        assertEquals("Create password", text(R.id.buttonChangePassword));
        startFromProfile(R.id.buttonChangePassword, "Create password");
        setText(R.id.editTextNewPassword, "first-secret");
        setText(R.id.editTextConfirmPassword, "first-secret");
        click(R.id.buttonCreateNewPassword);
        okOn("Your password was created.");
        assertTrue(activity.isFinishing());
        JsonObject user = server.state().userByEmail("fb.user@example.com");
        assertTrue(user.get("is_password_set").getAsBoolean());
        assertEquals(Md5Utils.md5("first-secret"), user.get("password").getAsString());

        // back on the profile, which loads again as it starts
        controllers.remove(1).pause().stop().destroy();
        // Starting and resuming the host again makes the profile reload, which must now read
        // Change password.
        activity = controllers.get(0).start().resume().get();
        waitFor(() -> "Change password".equals(text(R.id.buttonChangePassword)));
    }

    @Test
    public void facebookIsLinkedThroughTheStandInThenUnlinked() throws Exception {
        openProfile("user@example.com");
        assertEquals("Link Facebook", text(R.id.buttonLinkFacebook));
        click(R.id.buttonLinkFacebook);
        // the Facebook login answers through the fragment's activity result (0xface: its request code)
        profile.onActivityResult(0xface, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-jane"));
        okOn("Your Facebook account is linked.");
        // The button text changes only after the profile reloads, so this waits for it.
        waitFor(() -> "Unlink Facebook".equals(text(R.id.buttonLinkFacebook)));
        assertEquals("fb-token-jane", server.state().userByEmail("user@example.com").get("facebook_token").getAsString());

        click(R.id.buttonLinkFacebook);
        okOn("Your Facebook account is unlinked.");
        waitFor(() -> "Link Facebook".equals(text(R.id.buttonLinkFacebook)));
        assertFalse(server.state().userByEmail("user@example.com").get("is_facebook_account").getAsBoolean());
    }

    @Test
    public void activationEmailIsResentOnlyForAnUnconfirmedAddress() throws Exception {
        openProfile("user@example.com");
        // A confirmed address keeps the resend button hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonResendActivation).getVisibility());

        // A second openProfile stacks a new host over the first one for the unconfirmed user.
        openProfile("pending@example.com");
        click(R.id.buttonResendActivation);
        okOn("The activation e-mail was sent.");
        // Exactly one mail is recorded, addressed to the unconfirmed user.
        assertEquals(1, server.state().mails().size());
        assertEquals("pending@example.com", server.state().mails().get(0).get("to").getAsString());
    }

    // --- helpers ---

    private void signIn(String email) {
        // The server issues a token for that e-mail, and storing it in AppPreferences signs the
        // app in.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setAuthToken(server.state().issueToken(email));
    }

    /** Signs in and shows the profile tab in a host without a fragment of its own, until it has loaded. */
    private void openProfile(String email) throws InterruptedException {
        signIn(email);
        launch(null);
        profile = ProfileFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, profile).commitNow();
        // Both conditions are required: the loading view gone and the state spinner filled.
        waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE
                && ((Spinner) activity.findViewById(R.id.spinnerState)).getCount() > 0);
        // the profile loads twice on open: the second states list, on the shared bus, comes in too
        Thread.sleep(300);
        idle();
    }

    /** Clicks a profile row that opens the modification screen, and starts it as asked. */
    private void startFromProfile(int row, String title) throws InterruptedException {
        click(row);
        // The click only asks for the start; the shadow hands over the intent, which is then
        // launched for real.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileOtherModificationActivity.class.getName(), intent.getComponent().getClassName());
        start(intent, title);
    }

    private void start(Intent intent, String title) throws InterruptedException {
        // setClass points the intent at the modification screen; launch(null), used elsewhere,
        // builds the host with no extras.
        launch(intent.setClass(RuntimeEnvironment.getApplication(), ProfileOtherModificationActivity.class));
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
    }

    /** Starts the screen on top of the previous one, which stops as it would under it. */
    private void launch(Intent intent) {
        if (!controllers.isEmpty()) {
            controllers.get(controllers.size() - 1).pause().stop();
        }
        // setup() takes the new activity all the way to resumed.
        controllers.add(Robolectric.buildActivity(ProfileOtherModificationActivity.class, intent).setup());
        activity = controllers.get(controllers.size() - 1).get();
    }

    private void pickExpirationDate(int year, int month, int day) {
        click(R.id.editTextExpirationDate);
        // Clicking the date field opens the picker as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Pressing the positive button passes the date to the screen's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private JsonArray licences() {
        return server.state().userByEmail("user@example.com").getAsJsonArray("licences");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void setText(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Waits for a dialog with this message, then presses its positive button. */
    private static void okOn(String message) throws InterruptedException {
        // Only a showing dialog with exactly this message ends the wait, so an earlier dialog with
        // other text keeps it going.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
            return m != null && message.equals(m.getText().toString());
        });
        // android.R.id.button1 is the positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }
}
