/*
 * Runs the sign-in screen: email and password login, Facebook login, resuming a stored session,
 * activating an account from an opened link, and opening a demo course. Each request gets a
 * ResponseCallback built from the fragment's event bus and a pair of success and failure event
 * classes, and the outcome arrives in the @Subscribe methods below. Before a request starts,
 * disableInputs locks the form and a spinner is shown; most result paths unlock it again through
 * enableInputs or checkSession. A successful login ends in goHome, unless the stored
 * temporary-password flag sends a password-change request to the fragment listener instead.
 */
package com.ralrelin.medicredits.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.AuthManager;
import com.zalvivan.nmlearningcore.bl.logic.FacebookManager;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bl.logic.MiscManager;
import com.zalvivan.nmlearningcore.bl.auth.AuthHelper;
import com.zalvivan.nmlearningcore.bo.ErrorHolder;
import com.zalvivan.nmlearningcore.bo.User;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.zalvivan.nmlearningcore.utils.NetworkUtils;
import com.zalvivan.nmlearningcore.utils.RestErrorHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.ActivateFailedEvent;
import com.ralrelin.medicredits.callbacks.ActivateSuccessEvent;
import com.ralrelin.medicredits.callbacks.GetDemoCourseFailedEvent;
import com.ralrelin.medicredits.callbacks.GetDemoCourseSuccessEvent;
import com.ralrelin.medicredits.callbacks.LoginFailedEvent;
import com.ralrelin.medicredits.callbacks.LoginSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;

import retrofit2.Response;

public class LoginFragment extends BaseFragment {

    private static final String TAG = LoginFragment.class.getSimpleName();

    private EditText emailField;
    private EditText passwordField;
    private View loginButton;
    private TextView forgotPasswordText;
    private View createAccountButton;
    private Button facebookLoginButton;
    private ProgressBar progressBar;
    private ImageView infoImageView;
    private Button demoCourseButton;
    private TextView versionText;
    private View demoProgressView;

    private AuthManager authService = AuthManager.getInstance();
    private final LearningManager courseService = LearningManager.getInstance();

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        emailField = (EditText) view.findViewById(R.id.editTextEmail);
        passwordField = (EditText) view.findViewById(R.id.editTextPassword);
        // Copies the email field's typeface so both fields look alike, since a password input type
        // can switch a field to a monospace face.
        passwordField.setTypeface(emailField.getTypeface());
        loginButton = view.findViewById(R.id.buttonLogin);
        forgotPasswordText = (TextView) view.findViewById(R.id.textViewForgotPassWord);
        createAccountButton = view.findViewById(R.id.buttonCreateNewAccount);
        facebookLoginButton = (Button) view.findViewById(R.id.buttonFbLogin);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        infoImageView = (ImageView) view.findViewById(R.id.imageViewInfo);
        demoCourseButton = (Button) view.findViewById(R.id.buttonDemoCourse);
        versionText = (TextView) view.findViewById(R.id.textViewVersion);
        demoProgressView = view.findViewById(R.id.demoButtonProgress);

        infoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), InfoActivity.class));
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the request is started here; the form stays locked until loginSuccess or
                // loginFailed calls enableInputs.
                login(emailField.getText().toString(), passwordField.getText().toString());
                loginButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                disableInputs();
            }
        });

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFacebookLogin();
            }
        });

        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newUserIntent = new Intent(getActivity(), RegistrationActivity.class);
                startActivity(newUserIntent);
            }
        });

        // The intent that launched the hosting activity decides the path: a VIEW action means
        // activation, anything else means a session check.
        Intent receivedIntent = getActivity().getIntent();
        if (receivedIntent != null && Intent.ACTION_VIEW.equals(receivedIntent.getAction())) {

            // Opened from a link: send its last path segment to the server for account activation
            loginButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            disableInputs();
            // With the token gone, the checkSession calls that follow activation find no session
            // and show the empty form instead of resuming an earlier login.
            AppPreferences.getInstance(getActivity()).removeAuthToken();
            // Only the last path segment is sent, so for a path ending in segments a/b the server
            // receives b.
            MiscManager.getInstance().activateAccount(receivedIntent.getData().getLastPathSegment(),
                    new ResponseCallback<>(getEventBus(), ActivateSuccessEvent.class, ActivateFailedEvent.class));

        } else {
            checkSession();
        }

        demoCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences.getInstance(getActivity()).loadUserPrefs(getActivity());
                // The text is cleared so the progress view shows in the button's place;
                // enableInputs puts back R.string.tutorial_course.
                demoCourseButton.setText("");
                demoProgressView.setVisibility(View.VISIBLE);
                disableInputs();
                courseService.fetchDemoCourse(new ResponseCallback<>(getEventBus(), GetDemoCourseSuccessEvent.class, GetDemoCourseFailedEvent.class));
            }
        });
        // Shows the installed versionName with a "v" prefix, so a versionName X is shown as vX; if
        // the package lookup fails, the text is left as it is.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionText.setText(String.format("v%s", pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * With a stored token the form is locked and the user is checked online, or, when there is no
     * network, accepted as is; without a token the form is unlocked for input.
     */
    private void checkSession() {
        if (AppPreferences.getInstance(getActivity()).hasAuthToken()) {
            loginButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            disableInputs();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                authService.fetchCurrentUser(new ResponseCallback<>(
                        getEventBus(), LoginSuccessEvent.class,
                        LoginFailedEvent.class));
            } else {
                // Offline, the stored token is trusted without asking the server; the null event
                // makes loginSuccess skip the account checks.
                loginSuccess(null);
            }
        } else {
            loginButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            enableInputs();
        }
    }

    /**
     * Success is posted as ManualLoginEvent rather than LoginSuccessEvent, so only a typed-in
     * login reaches onManualLoginSuccess.
     */
    private void login(String email, String password) {
        authService.login(email, password, new ResponseCallback<>(getEventBus(), ManualLoginEvent.class, LoginFailedEvent.class));
    }

    /**
     * Being a LoginSuccessEvent, it also reaches loginSuccess under EventBus's default event
     * inheritance, so a manual login runs both handlers.
     */
    public static class ManualLoginEvent extends LoginSuccessEvent {
        public ManualLoginEvent(Response<User> response) {
            super(response);
        }
    }

    /**
     * Records whether the server marked the password as temporary; loginSuccess reads that flag to
     * decide where to go next.
     */
    @Subscribe
    public void onManualLoginSuccess(ManualLoginEvent event) {
        AuthHelper.onManualLogin(getActivity());
        AppPreferences.getInstance(getActivity()).setPasswordTemporary(event.getResponse().body().isTemporaryPassword());
    }

    /**
     * Handles every kind of successful login: manual, Facebook, an online session check, and the
     * offline case with a null event.
     */
    @Subscribe
    public void loginSuccess(LoginSuccessEvent event) {
        Toast.makeText(getActivity(), R.string.successful_login, Toast.LENGTH_SHORT).show();
        AppPreferences.getInstance(getActivity()).loadUserPrefs(getActivity());
        enableInputs();

        // A temporary password takes precedence over all other checks; the form stays here and the
        // listener is told to change the password.
        if (AppPreferences.getInstance(getActivity()).isPasswordTemporary()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("SHOULD_CHANGE_PASSWORD", true);
            listener.onFragmentInteraction(bundle);
        } else if (event != null) {
            User user = event.getResponse().body();
            // Facebook accounts and email-verified accounts go home at once; any other account
            // first sees the activation reminder, then goes home when it is dismissed.
            if (user.isFacebookAccount() || user.isEmailAuthenticated()) {
                goHome();
            } else {
                DialogUtils.showMessage(getActivity(), R.string.message_activate_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goHome();
                    }
                });
            }
        } else {
            goHome();
        }
    }

    /**
     * Finishing the hosting activity keeps Back from returning to the login screen.
     */
    private void goHome() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Used for failed manual, Facebook and session-check logins alike: it logs out through
     * AppPreferences, shows the error with R.string.error_login_problem, and unlocks the form.
     */
    @Subscribe
    public void loginFailed(LoginFailedEvent event) {
        AppPreferences.getInstance(getActivity()).logout();
        DialogUtils.showErrorMessage(getActivity(), event, R.string.error_login_problem);
        enableInputs();
    }

    /**
     * Passes the returned course as a parcelable along with the demo flags.
     */
    @Subscribe
    public void getDemoCourseSuccess(GetDemoCourseSuccessEvent event) {
        enableInputs();
        Intent intent = new Intent(getActivity(), CourseActivity.class);
        Bundle bundle = new Bundle();
        // The extra keys must match the ones CourseActivity reads. The login activity is not
        // finished, so Back returns here.
        bundle.putParcelable("COURSE", event.getResponse().body());
        bundle.putString("CourseActivity#LOAD_FRAGMENT", "COURSE_FRAGMENT");
        bundle.putBoolean("IS_DEMO", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Subscribe
    public void getDemoCourseFailed(GetDemoCourseFailedEvent event) {
        enableInputs();
        DialogUtils.showMessage(getActivity(), R.string.error_demo_course_load);
    }

    /**
     * The form stays locked until the success dialog is dismissed; checkSession then shows the
     * form, because the token was removed before activation.
     */
    @Subscribe
    public void onActivateSuccess(ActivateSuccessEvent event) {
        DialogUtils.showMessage(getActivity(), R.string.message_activate_success, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                checkSession();
            }
        });
    }

    @Subscribe
    public void onActivateFailedEvent(ActivateFailedEvent event) {
        // Whatever the failure, the form comes back from its locked state.
        checkSession();
        try {
            // With no response there is nothing to parse, so only the form reset above happens.
            if (event.getResponse() != null) {
                // Reading the error body can throw IOException, which is caught below and only
                // printed.
                ErrorHolder errorHolder = RestErrorHelper.parseRestError(event.getResponse().errorBody().string());
                // The "MethodFailure" error code gets its own already-activated message; every
                // other error is resolved to a readable string and shown under
                // R.string.error_failed_to_activate.
                if (errorHolder != null && "MethodFailure".equals(errorHolder.getError())) {
                    DialogUtils.showMessage(getActivity(), R.string.message_already_activated, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            checkSession();
                        }
                    });
                } else {
                    DialogUtils.showErrorMessage(getActivity(), event, R.string.error_failed_to_activate,
                            RestErrorHelper.resolveErrorString(getActivity(), errorHolder));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks every control a user could use to start another request while one is pending.
     */
    private void disableInputs() {
        emailField.setEnabled(false);
        passwordField.setEnabled(false);
        loginButton.setEnabled(false);
        createAccountButton.setEnabled(false);
        facebookLoginButton.setEnabled(false);
        infoImageView.setEnabled(false);
        demoCourseButton.setEnabled(false);
    }

    /**
     * Acts as the single reset after any request: it re-enables the controls and also restores the
     * login button, the demo button text, and hides both progress views.
     */
    private void enableInputs() {
        emailField.setEnabled(true);
        passwordField.setEnabled(true);
        loginButton.setEnabled(true);
        loginButton.setVisibility(View.VISIBLE);
        createAccountButton.setEnabled(true);
        facebookLoginButton.setEnabled(true);
        infoImageView.setEnabled(true);
        demoCourseButton.setEnabled(true);
        demoCourseButton.setText(R.string.tutorial_course);
        progressBar.setVisibility(View.GONE);
        demoProgressView.setVisibility(View.GONE);
    }

    /**
     * The result comes back through onActivityResult, which this fragment must forward to
     * FacebookManager.
     */
    private void startFacebookLogin() {
        FacebookManager.getInstance().logIn(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to FacebookManager together with the callback that
        // handles the Facebook outcome.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                // no-op
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The server login uses the SDK's current access token; its result arrives as a
                // plain LoginSuccessEvent, so the temporary-password flag is not updated on this
                // path.
                authService.loginWithFacebook(AccessToken.getCurrentAccessToken().getToken(), new ResponseCallback<>(
                        getEventBus(), LoginSuccessEvent.class,
                        LoginFailedEvent.class));
            }

            @Override
            public void onError(FacebookException error) {
                // Shows an error dialog only; inputs were never locked for Facebook login, so
                // nothing needs to be unlocked.
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog).setMessage(R.string.text_login_error).show();
                Log.d(TAG, "Error happened under login: " + error.getLocalizedMessage(), error);
            }
        });
    }
}
