/*
 * Displays the signed-in user's profile, read-only by default, together with their licences, and
 * lets them edit and save it. It also offers password creation or change, Facebook linking and
 * unlinking, and resending the activation email. Requests go through the ServerGateway and
 * MiscManager singletons with ResponseCallback objects that post success or failure events onto
 * the fragment's event bus, and the @Subscribe handlers below update the views. A profile fetch
 * triggers the states fetch, because matching the spinner selection needs the loaded profile's
 * state id. The editing flag decides which menu items show and stops refreshes from overwriting
 * edits in progress.
 */
package com.ralrelin.medicredits.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.FacebookManager;
import com.zalvivan.nmlearningcore.bl.logic.MiscManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bo.FacebookLink;
import com.zalvivan.nmlearningcore.bo.FacebookLoginRequest;
import com.zalvivan.nmlearningcore.bo.Licence;
import com.zalvivan.nmlearningcore.bo.State;
import com.zalvivan.nmlearningcore.bo.User;
import com.zalvivan.nmlearningcore.bo.UserRegistration;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.GetLicencesFailedEvent;
import com.ralrelin.medicredits.callbacks.GetLicencesSuccessEvent;
import com.ralrelin.medicredits.callbacks.GetProfileFailedEvent;
import com.ralrelin.medicredits.callbacks.GetProfileSuccessEvent;
import com.ralrelin.medicredits.callbacks.GetStatesFailedEvent;
import com.ralrelin.medicredits.callbacks.GetStatesSuccessEvent;
import com.ralrelin.medicredits.callbacks.LinkFacebookFailedEvent;
import com.ralrelin.medicredits.callbacks.LinkFacebookSuccessEvent;
import com.ralrelin.medicredits.callbacks.ResendActivationFailedEvent;
import com.ralrelin.medicredits.callbacks.ResendActivationSuccessEvent;
import com.ralrelin.medicredits.callbacks.UnlinkFacebookFailedEvent;
import com.ralrelin.medicredits.callbacks.UnlinkFacebookSuccessEvent;
import com.ralrelin.medicredits.callbacks.UpdateProfileFailedEvent;
import com.ralrelin.medicredits.callbacks.UpdateProfileSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Refreshable lets the host ask for a reload through reloadFromArguments.
 */
public class ProfileFragment extends BaseFragment implements Refreshable {

    /**
     * Supplies the list of states for the state spinner.
     */
    private final MiscManager lookupService = MiscManager.getInstance();
    /**
     * Handles the user, licence, profile update, activation email and Facebook link requests.
     */
    private final ServerGateway profileService = ServerGateway.getInstance();

    private View loadingView;
    private RecyclerView licencesList;
    private TextView changePasswordButton;
    private TextView linkFacebookButton;
    private TextView addLicenceButton;
    private TextView errorText;
    /**
     * Copied from the last fetched profile and read by the Facebook button's click handler to
     * decide whether linking is allowed yet.
     */
    private boolean passwordSet;
    /**
     * Copied from isFacebookAccount of the last fetched profile; it chooses between unlinking and
     * starting a Facebook login.
     */
    private boolean facebookLinked;
    private Button resendButton;

    private EditText firstNameInput;
    private EditText middleNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText zipInput;
    private EditText cityInput;
    private EditText addressInput;
    private Spinner stateSpinner;
    private View divider;

    /**
     * Set in onCreateOptionsMenu; startEditing and stopEditing toggle items on it, so they need
     * the options menu to have been created.
     */
    private Menu menu;
    /**
     * True from the edit tap until a successful save or a cancel; refreshProfile skips its fetch
     * while it is set, so typed changes are not replaced by server data.
     */
    private boolean editing;

    /**
     * Null until the first states response arrives; afterwards index 0 is the blank entry, so
     * spinner positions index this list directly.
     */
    private List<State> states;
    /**
     * Last fetched user; onGetStatesSuccess reads its state id, and buildProfileRequest falls back
     * to it before states arrive.
     */
    private User profile;


    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not called
        // for the toolbar menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile, container, false);

        loadingView = root.findViewById(R.id.loadingView);
        licencesList = (RecyclerView) root.findViewById(R.id.licencesList);
        changePasswordButton = (TextView) root.findViewById(R.id.buttonChangePassword);
        linkFacebookButton = (TextView) root.findViewById(R.id.buttonLinkFacebook);
        addLicenceButton = (TextView) root.findViewById(R.id.buttonAddLicence);
        errorText = (TextView) root.findViewById(R.id.textErrorMessage);
        passwordSet = false;
        facebookLinked = false;
        resendButton = (Button) root.findViewById(R.id.buttonResendActivation);

        firstNameInput = (EditText) root.findViewById(R.id.inputFirstName);
        middleNameInput = (EditText) root.findViewById(R.id.inputMiddleName);
        lastNameInput = (EditText) root.findViewById(R.id.inputLastName);
        emailInput = (EditText) root.findViewById(R.id.inputEmail);
        zipInput = (EditText) root.findViewById(R.id.inputZip);
        cityInput = (EditText) root.findViewById(R.id.inputCity);
        addressInput = (EditText) root.findViewById(R.id.inputAddress);
        stateSpinner = (Spinner) root.findViewById(R.id.spinnerState);
        divider = root.findViewById(R.id.profileHorizontalLine);


        // The icon is placed in the end (right) slot of each text button.
        changePasswordButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                VectorDrawableCompat.create(getResources(),R.drawable.ic_arrow_forward,getActivity().getTheme()),
                null);

        linkFacebookButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null, VectorDrawableCompat.create(getResources(),R.drawable.ic_connect,getActivity().getTheme()),
                null);

        addLicenceButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                VectorDrawableCompat.create(getResources(),R.drawable.ic_add,getActivity().getTheme()),
                null);


        licencesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with an empty adapter so the list is usable before licences load;
        // onGetLicencesSuccess swaps in a new adapter rather than updating this one.
        licencesList.setAdapter(new LicenceAdapter(new ArrayList<Licence>(), listener));
        // With nested scrolling off, an enclosing scrolling parent moves the list together with
        // the rest of the form.
        licencesList.setNestedScrollingEnabled(false);

        // Must come after the findViewById assignments because refreshProfile touches errorText
        // and loadingView.
        refreshProfile();

        addLicenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PROFILE_MODIFICATION extra selects what the modification screen does; this
                // fragment sends ADD_LICENCES, PASSWORD_CREATE or PASSWORD_CHANGE.
                startActivity(new Intent(getActivity(),ProfileOtherModificationActivity.class)
                        .putExtra("PROFILE_MODIFICATION","ADD_LICENCES"));
            }
        });
        // Fields start read-only; only the edit menu item enables them.
        disableFields();

        linkFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Linking requires a password on the account first
                if (!passwordSet) {
                    DialogUtils.showMessage(getActivity(), R.string.first_create_a_password);
                } else if(facebookLinked){
                    // The spinner stays up until the profile re-fetch triggered by the unlink
                    // success chain reaches the states handler.
                    loadingView.setVisibility(View.VISIBLE);
                    // A FacebookLink built with false asks the server to remove the link.
                    profileService.updateFacebookLink(new FacebookLink(false),
                            new ResponseCallback<>(getEventBus(), UnlinkFacebookSuccessEvent.class,UnlinkFacebookFailedEvent.class));
                } else if (!facebookLinked) {
                    startFacebookLink();
                }
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No loading indicator is shown; the outcome appears only as a dialog from the
                // resend handlers.
                profileService.resendActivation(new ResponseCallback<>(getEventBus(), ResendActivationSuccessEvent.class,ResendActivationFailedEvent.class));
            }
        });

        return root;
    }

    /**
     * Hides old errors and, unless the user is editing, starts the user and licence requests in
     * parallel. Their results arrive as events in no fixed order.
     */
    protected void refreshProfile() {
        errorText.setVisibility(View.GONE);
        if (!editing) {
            loadingView.setVisibility(View.VISIBLE);

            // The profile success handler goes on to fetch states, and the states handler hides
            // the loading view.
            profileService.fetchUser(new ResponseCallback<>(getEventBus(), GetProfileSuccessEvent.class, GetProfileFailedEvent.class));
            profileService.fetchLicences(new ResponseCallback<>(getEventBus(), GetLicencesSuccessEvent.class, GetLicencesFailedEvent.class));
        }
    }

    @Override
    public int getTabIconResId() {
        return R.drawable.ic_myprofile;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_my_profile;
    }

    @Subscribe
    public void onGetProfileSuccess(GetProfileSuccessEvent event) {

        // The handlers below assume the response body is present.
        profile = event.getResponse().body();
        // The Facebook button reads passwordSet to refuse linking until a password exists.
        passwordSet = profile.isPasswordSet();
        firstNameInput.setText(profile.getFirstName());
        middleNameInput.setText(profile.getMiddleName());
        lastNameInput.setText(profile.getLastName());
        emailInput.setText(profile.getEmail());
        zipInput.setText(profile.getZipCode());
        cityInput.setText(profile.getCity());
        addressInput.setText(profile.getAddress());


        // The resend button is offered only while the email is not yet verified.
        if(profile.isEmailAuthenticated()){
            resendButton.setVisibility(View.GONE);
        } else {
            resendButton.setVisibility(View.VISIBLE);
        }

        // The listener is rebound on every fetch so the modification mode matches the latest
        // profile.
        if (!profile.isPasswordSet()){
            changePasswordButton.setText(R.string.create_password);
            changePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(),ProfileOtherModificationActivity.class)
                            .putExtra("PROFILE_MODIFICATION","PASSWORD_CREATE"));
                }
            });
        } else {
            changePasswordButton.setText(R.string.change_password);
            changePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(),ProfileOtherModificationActivity.class)
                            .putExtra("PROFILE_MODIFICATION","PASSWORD_CHANGE"));
                }
            });
        }

        if(profile.isFacebookAccount()){
            facebookLinked = true;
            linkFacebookButton.setText(R.string.unlink_facebook);
        } else {
            facebookLinked = false;
            linkFacebookButton.setText(R.string.button_label_link_facebook);
        }


        // States are requested only after the profile is stored, so the states handler can match
        // profile.getStateId().
        lookupService.fetchStates(new ResponseCallback<>(getEventBus(), GetStatesSuccessEvent.class, GetStatesFailedEvent.class));
    }

    @Subscribe
    public void onGetProfileFailed(GetProfileFailedEvent event) {
        // Appending lets several failures stack, one per line, in the same error view.
        errorText.append("\n" + getString(R.string.error_failed_to_get_profile));
        errorText.setVisibility(View.VISIBLE);
        // Hides the loading view directly because a failed profile fetch never reaches the states
        // handler.
        loadingView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onGetLicencesSuccess(GetLicencesSuccessEvent event) {

        List<Licence> licences = event.getResponse().body();
        // The returned list is shown through a new adapter bound to the same listener.
        licencesList.setAdapter(new LicenceAdapter(licences, listener));
    }

    @Subscribe
    public void onGetLicencesFailed(GetLicencesFailedEvent event) {
        errorText.append("\n" + getString(R.string.error_failed_to_get_licence));
        errorText.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onUpdateProfileSuccessEvent(UpdateProfileSuccessEvent event) {
        // Editing must be cleared first, otherwise the refreshProfile call below would skip its
        // fetch.
        stopEditing();
        loadingView.setVisibility(View.GONE);
        DialogUtils.showMessage(getActivity(), R.string.profile_update_success);
        refreshProfile();
    }

    @Subscribe
    public void onUpdateProfileFailedEvent(UpdateProfileFailedEvent event) {
        int errorMessageId;
        // Maps the HTTP status to a message: 409 means the email is taken and flags the email
        // field, and 403 means forbidden. Any other code, for example 500, shows the
        // cannot-reach-server message. The form stays in edit mode so the user can correct it.
        if (event.getResponse().code() == HttpURLConnection.HTTP_CONFLICT) {
            errorMessageId = R.string.error_email_exists;
            showFieldError(emailInput);
        } else if (event.getResponse().code() == HttpURLConnection.HTTP_FORBIDDEN){
            errorMessageId = R.string.error_access_forbidden;
        } else {
            errorMessageId = R.string.error_cannot_reach_server;
        }

        loadingView.setVisibility(View.GONE);
        DialogUtils.showMessage(getActivity(), errorMessageId);
    }

    @Subscribe
    public void onResendActivation(ResendActivationSuccessEvent event){
        DialogUtils.showMessage(getActivity(),R.string.verification_email_sent);
    }

    @Subscribe
    public void onResendActivationFailedEvent(ResendActivationFailedEvent event) {
        DialogUtils.showMessage(getActivity(), R.string.error_activation_email_send);
    }

    @Subscribe
    public void unLinkFacebookSuccessEvent(UnlinkFacebookSuccessEvent event) {
        DialogUtils.showMessage(getActivity(), R.string.unlink_facebook_success);
        // The re-fetch updates facebookLinked and the button label so the next tap starts a link
        // again.
        profileService.fetchUser(new ResponseCallback<>(getEventBus(), GetProfileSuccessEvent.class, GetProfileFailedEvent.class));
    }

    @Subscribe
    public void onGetStatesSuccessEvent(GetStatesSuccessEvent event) {
        states = event.getResponse().body();

        // Empty entry at the top of the list
        states.add(0,new State());
        ArrayAdapter<State> statesAdapter = new ArrayAdapter<>(getActivity(), R.layout.widget_state_item_small, states);
        stateSpinner.setAdapter(statesAdapter);

        boolean stateFound = false;
        int i = 0;
        // Linear search that stops at the first matching state id. For example, with entries
        // [blank, id 5, id 7] and a profile state id of 7, the loop ends with i = 2.
        while (!stateFound && i < states.size()) {
            if (profile.getStateId() == states.get(i).getStateId()) {
                stateFound = true;
            } else {
                i++;
            }
        }
        // Falls back to the blank entry when the profile's state is not in the list
        stateSpinner.setSelection((stateFound) ? i : 0);

        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so startEditing and stopEditing can change item visibility later.
        this.menu = menu;
        getActivity().getMenuInflater().inflate(R.menu.menu_profile, this.menu);

        // When the menu is rebuilt, the items match the current mode: edit only when viewing, save
        // and cancel only when editing.
        if (editing) {
            this.menu.findItem(R.id.edit_profile).setVisible(false);
        } else {
            this.menu.findItem(R.id.save_profile).setVisible(false);
            this.menu.findItem(R.id.cancel_profile).setVisible(false);
        }

        super.onCreateOptionsMenu(this.menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        // getView returns null once the view is gone; the items are then passed to the superclass
        // instead of touching the view fields.
        View view = this.getView();
        if (view != null) {
            switch (item.getItemId()) {
                case R.id.edit_profile:
                    startEditing();
                    break;
                case R.id.save_profile:
                    // validateForm marks the errors itself; on failure nothing is sent and editing
                    // continues.
                    if (validateForm()) {
                        loadingView.setVisibility(View.VISIBLE);
                        // Clearing focus and hiding the keyboard before the request leaves the
                        // form unfocused while the save runs.
                        view.clearFocus();
                        hideKeyboard(getActivity());
                        profileService.updateUserProfile(buildProfileRequest(),
                                new ResponseCallback<>(getEventBus(), UpdateProfileSuccessEvent.class, UpdateProfileFailedEvent.class));
                    }
                    break;
                case R.id.cancel_profile:
                    loadingView.setVisibility(View.VISIBLE);
                    view.clearFocus();
                    // Leaving edit mode before the fetch lets the server values replace the
                    // unsaved edits; the loading view is hidden when states arrive after the
                    // profile.
                    stopEditing();
                    clearErrors();
                    profileService.fetchUser(new ResponseCallback<>(getEventBus(), GetProfileSuccessEvent.class, GetProfileFailedEvent.class));
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void disableFields() {
        firstNameInput.setEnabled(false);
        middleNameInput.setEnabled(false);
        lastNameInput.setEnabled(false);
        emailInput.setEnabled(false);
        zipInput.setEnabled(false);
        cityInput.setEnabled(false);
        addressInput.setEnabled(false);
        // A gray colour filter on the spinner background and a gray divider mark the read-only
        // state; enableFields switches them to black and dark gray.
        stateSpinner.getBackground().setColorFilter(
                getResources().getColor(R.color.profile_gray), PorterDuff.Mode.SRC_ATOP);
        stateSpinner.setEnabled(false);
        divider.setBackground(new ColorDrawable(getResources().getColor(R.color.profile_gray)));
    }

    private void enableFields() {
        firstNameInput.setEnabled(true);
        middleNameInput.setEnabled(true);
        lastNameInput.setEnabled(true);
        emailInput.setEnabled(true);
        zipInput.setEnabled(true);
        cityInput.setEnabled(true);
        addressInput.setEnabled(true);
        stateSpinner.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        stateSpinner.setEnabled(true);
        divider.setBackground(new ColorDrawable(getResources().getColor(R.color.profile_dark_gray)));
    }

    /**
     * Requires menu to be set, which onCreateOptionsMenu does before any menu item can be tapped.
     */
    private void startEditing() {
        editing = true;
        enableFields();

        menu.findItem(R.id.edit_profile).setVisible(false);
        menu.findItem(R.id.save_profile).setVisible(true);
        menu.findItem(R.id.cancel_profile).setVisible(true);
    }

    private void stopEditing() {
        editing = false;
        disableFields();

        menu.findItem(R.id.edit_profile).setVisible(true);
        menu.findItem(R.id.save_profile).setVisible(false);
        menu.findItem(R.id.cancel_profile).setVisible(false);
    }

    /**
     * The state id is read from the states list at the spinner's position, so picking the blank
     * entry sends that entry's id. Without states or a profile it sends 0.
     */
    private UserRegistration buildProfileRequest() {
        return new UserRegistration(
                firstNameInput.getText().toString(),
                middleNameInput.getText().toString(),
                lastNameInput.getText().toString(),
                emailInput.getText().toString(),
                zipInput.getText().toString(),
                cityInput.getText().toString(),
                addressInput.getText().toString(),
                // Until the states have arrived the loaded profile keeps its state.
                states != null ? states.get(stateSpinner.getSelectedItemPosition()).getStateId()
                        : profile != null ? profile.getStateId() : 0);
    }

    /**
     * clearErrors runs first so messages and icons from an earlier attempt do not linger.
     */
    private boolean validateForm() {

        boolean valid = true;

        clearErrors();

        // Each validator call comes before the && so it always runs, and every empty required
        // field gets its icon even after an earlier failure.
        valid = validateRequired(firstNameInput) && valid;
        valid = validateRequired(lastNameInput) && valid;
        valid = validateRequired(emailInput) && valid;

        // The email pattern comes from a string resource and is matched against the trimmed text;
        // an empty email fails both the required check and this check.
        if (!emailInput.getText().toString().trim().matches(getString(R.string.regex_email))) {
            valid = false;
            showFieldError(emailInput);
            errorText.setVisibility(View.VISIBLE);
            errorText.append("\n" + getString(R.string.error_invalid_email));
        }

        return valid;
    }

    private boolean validateRequired(EditText editText) {

        boolean valid;

        // Whitespace-only input counts as empty.
        if (editText.getText().toString().trim().isEmpty()) {
            valid = false;
            showFieldError(editText);
            errorText.setVisibility(View.VISIBLE);
            // setText replaces the view's text, so the required message overwrites earlier text,
            // while the invalid-email line is appended after it.
            errorText.setText(R.string.text_required);
        } else {
            valid = true;
        }

        return valid;
    }

    private void clearErrors() {
        errorText.setVisibility(View.GONE);
        // Setting null empties the view so later appends start from blank text.
        errorText.setText(null);

        // Only these three fields can get error icons, because only they are validated.
        clearFieldError(firstNameInput);
        clearFieldError(lastNameInput);
        clearFieldError(emailInput);
    }

    private void showFieldError(EditText editText) {
        editText.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                VectorDrawableCompat.create(getResources(),R.drawable.ic_error,getActivity().getTheme()), null);
    }

    private void clearFieldError(EditText editText) {
        // Passing null for every slot removes the error icon set by showFieldError.
        editText.setCompoundDrawables(null, null, null, null);
    }

    private void startFacebookLink() {
        // Passing the fragment routes the login result back to this fragment's onActivityResult.
        FacebookManager.getInstance().logIn(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded to FacebookManager along with this callback; only the
        // success path calls the server.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loadingView.setVisibility(View.VISIBLE);
                // The token comes from the SDK's current access token, not from loginResult.
                profileService.linkFacebook(new FacebookLoginRequest(com.facebook.AccessToken.getCurrentAccessToken().getToken()),
                        new ResponseCallback<>(getEventBus(), LinkFacebookSuccessEvent.class, LinkFacebookFailedEvent.class));
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                DialogUtils.showMessage(getActivity(), R.string.text_login_error);
                // Logged at debug level under the LINK_FACEBOOK tag with the exception attached.
                Log.d("LINK_FACEBOOK", "Error happened under login: " + error.getLocalizedMessage(), error);
            }
        });

    }

    @Subscribe
    public void onLinkFacebookSuccessEvent(LinkFacebookSuccessEvent event) {
        loadingView.setVisibility(View.GONE);
        // Re-fetching refreshes facebookLinked and the button label to show the new link.
        profileService.fetchUser(new ResponseCallback<>(getEventBus(), GetProfileSuccessEvent.class, GetProfileFailedEvent.class));
        DialogUtils.showMessage(getActivity(), R.string.link_facebook_success);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the fragment starts, subject to the editing guard in refreshProfile.
        refreshProfile();
    }

    @Override
    public void reloadFromArguments(Bundle bundle) {
        // Refreshes only when the fragment is attached, since refreshProfile uses its views and
        // event bus.
        if ( getActivity() != null ) {
            refreshProfile();
        }
    }

    /**
     * Keeps the list reference it is given and binds one licence number per row.
     */
    private class LicenceAdapter extends RecyclerView.Adapter<LicenceAdapter.LicenceViewHolder> {

        private final List<Licence> licences;
        private final OnFragmentInteractionListener listener;

        LicenceAdapter(List<Licence> mValues, OnFragmentInteractionListener mListener) {
            licences = mValues;
            listener = mListener;
        }

        @Override
        public LicenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_licence_item, parent, false);
            return new LicenceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final LicenceViewHolder holder, int position) {
            final Licence licence = licences.get(position);
            holder.licenceNumberText.setText(licence.getLicenceNumber());

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes rows unclickable in effect, with nothing forwarded.
                    if (null != listener) {
                        Bundle arguments = new Bundle();
                        // The key is namespaced with the fragment name; putParcelable requires
                        // Licence to be Parcelable.
                        arguments.putParcelable("ProfileFragment#LICENCE_CLICKED", licence);
                        listener.onFragmentInteraction(arguments);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the wrapped list, so an empty licence list shows no rows.
            return licences.size();
        }

        class LicenceViewHolder extends RecyclerView.ViewHolder {
            final View rootView;
            final TextView licenceNumberText;

            LicenceViewHolder(View view) {
                super(view);
                rootView = view;
                licenceNumberText = (TextView) view.findViewById(R.id.textLicenceNumber);
            }

        }
    }
}
