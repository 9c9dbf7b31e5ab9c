/*
 * Collects sign-up details, checks them locally, registers the account and then logs in with the
 * same credentials. attemptRegistration shows a loading view and runs validateForm. Only when the
 * form passes does it send a trimmed SignUpRequest through AuthManager, with the results posted to
 * the event bus. On success a dialog appears, and its button starts a login with the email and
 * password still in the fields; login success opens HomeActivity in a cleared task. The failure
 * handlers hide the loading view and show an inline error or a dialog, and acceptTerms lets a
 * caller tick the terms box.
 */
package com.ralrelin.medicredits.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.AuthManager;
import com.zalvivan.nmlearningcore.bo.SignUpRequest;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.zalvivan.nmlearningcore.utils.RestErrorHelper;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.RegistrationFailedEvent;
import com.ralrelin.medicredits.callbacks.RegistrationLoginFailedEvent;
import com.ralrelin.medicredits.callbacks.RegistrationSuccessEvent;
import com.ralrelin.medicredits.callbacks.RegistrationLoginSuccessEvent;
import com.ralrelin.medicredits.ui.widget.LoadingView;

import org.greenrobot.eventbus.Subscribe;

public class RegistrationFragment extends BaseFragment {

    /**
     * The same AuthManager instance does both steps, register first and then login after the
     * success dialog.
     */
    private final AuthManager registrationService = AuthManager.getInstance();
    private Button signUpButton;
    private EditText firstNameInput;
    private EditText middleNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private CheckBox acceptTermsCheckBox;
    private TextView acceptTermsText;
    private TextView errorMessage;
    /**
     * Shown at the start of attemptRegistration and hidden on invalid input, on registration
     * failure and on login success or failure. registrationSuccess leaves it showing until the
     * login result arrives.
     */
    private LoadingView loadingView;

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View viewFrag = inflater.inflate(R.layout.fragment_registration, container, false);

        errorMessage = (TextView) viewFrag.findViewById(R.id.textErrorMessage);

        firstNameInput = (EditText) viewFrag.findViewById(R.id.inputFirstName);
        middleNameInput = (EditText) viewFrag.findViewById(R.id.inputMiddleName);
        lastNameInput = (EditText) viewFrag.findViewById(R.id.inputLastName);
        emailInput = (EditText) viewFrag.findViewById(R.id.inputEmail);
        passwordInput = (EditText) viewFrag.findViewById(R.id.inputPassword);
        acceptTermsCheckBox = (CheckBox) viewFrag.findViewById(R.id.inputAcceptTerms);
        acceptTermsText = (TextView) viewFrag.findViewById(R.id.textAcceptTerms);
        // ORs in the underline flag so the terms text reads like a link while keeping its other
        // paint flags.
        acceptTermsText.setPaintFlags(acceptTermsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signUpButton = (Button) viewFrag.findViewById(R.id.buttonSignUp);
        loadingView = (LoadingView) viewFrag.findViewById(R.id.loadingView);

        acceptTermsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Only this one key is put, set to true, and the receiver must test the same
                // literal string.
                bundle.putBoolean("RegistrationFragment#OPEN_TERMS_AND_CONDITIONS_INTERACTION", true);
                listener.onFragmentInteraction(bundle);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegistration();
            }
        });

        return viewFrag;
    }

    private void attemptRegistration() {
        // The overlay goes up before validation and comes straight back down in the else branch
        // when validation fails.
        loadingView.setVisibility(View.VISIBLE);

        if (validateForm()) {
            // Every field is trimmed, password included. Login in registrationSuccess trims the
            // same two fields, so both calls send the same credentials.
            final SignUpRequest params = new SignUpRequest(
                    firstNameInput.getText().toString().trim(),
                    middleNameInput.getText().toString().trim(),
                    lastNameInput.getText().toString().trim(),
                    emailInput.getText().toString().trim(),
                    passwordInput.getText().toString().trim());

            registrationService.register(params,
                    new ResponseCallback(getEventBus(), RegistrationSuccessEvent.class,
                            RegistrationFailedEvent.class));
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Each validateRequired call sits left of && isValid, so every field is checked and marked
     * even after an earlier failure; swapping the operands would skip later checks.
     * validateRequired replaces errorMessage's text while the later checks append lines. For
     * example, an empty last name plus an unticked box gives the required text, then the
     * accept-terms line.
     */
    private boolean validateForm() {
        clearErrors();
        boolean isValid = true;

        isValid = validateRequired(firstNameInput) && isValid;
        isValid = validateRequired(lastNameInput) && isValid;
        isValid = validateRequired(emailInput) && isValid;
        isValid = validateRequired(passwordInput) && isValid;
        // Length counts the trimmed text, so "  abc1234 " is 7 characters and fails. An empty
        // password fails both here and in validateRequired, giving the required text plus the
        // length line.
        if (passwordInput.getText().toString().trim().length() < 8) {
            isValid = false;
            markError(passwordInput);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.append("\nPassword must be 8 characters or more");
        }

        // String.matches needs the whole trimmed email to match the pattern from regex_email, not
        // just a part of it.
        if (!emailInput.getText().toString().trim().matches(getString(R.string.regex_email))) {
            isValid = false;
            markError(emailInput);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.append("\n" + getString(R.string.error_invalid_email));
        }

        if (!acceptTermsCheckBox.isChecked()) {
            isValid = false;
            // The terms text turns the error color, and clearErrors resets it to black at the
            // start of each validation.
            acceptTermsText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.error, getActivity().getTheme()));
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.append("\n" + getString(R.string.error_accept_terms));
        }

        return isValid;
    }

    /**
     * Middle name is never cleared because it is never marked. setText(null) leaves the TextView
     * empty, ready for the appends in validateForm.
     */
    private void clearErrors() {
        errorMessage.setVisibility(View.GONE);
        errorMessage.setText(null);

        clearError(firstNameInput);
        clearError(lastNameInput);
        clearError(passwordInput);
        clearError(emailInput);
        acceptTermsText.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.black, getActivity().getTheme()));
    }

    /**
     * Returns false for empty or whitespace-only text and marks that field with the error icon.
     */
    private boolean validateRequired(EditText editText) {
        boolean isValid = true;

        if(editText.getText().toString().trim().isEmpty()){
            markError(editText);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(R.string.text_required);
            isValid = false;
        }

        return isValid;
    }

    private void markError(EditText editText) {
        // The error icon goes in the right-hand slot at its intrinsic size.
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                VectorDrawableCompat.create(getResources(), R.drawable.ic_error, getActivity().getTheme()), null);
    }

    private void clearError(EditText editText) {
        // Passing null for all four slots removes the icon placed by markError.
        editText.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Login is sent only when the dialog's button is clicked, and it reads the field values as
     * they are at that moment.
     */
    @Subscribe
    public void registrationSuccess(RegistrationSuccessEvent event) {
        DialogUtils.showMessage(getActivity(), R.string.successful_registration_description,
                R.string.registration_successful,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        registrationService.login(
                                emailInput.getText().toString().trim(),
                                passwordInput.getText().toString().trim(),
                                new ResponseCallback(getEventBus(),
                                        RegistrationLoginSuccessEvent.class, RegistrationLoginFailedEvent.class));
                    }
                });
    }

    @Subscribe
    public void registrationFailed(RegistrationFailedEvent event) {
        loadingView.setVisibility(View.GONE);
        errorMessage.setVisibility(View.VISIBLE);

        // A null throwable means a response arrived, so RestErrorHelper builds the detail from it.
        // Otherwise the request itself failed, and the fixed unreachable-server text is shown.
        if (null == event.getThrowable()) {
            errorMessage.setText(getString(R.string.error_register_failed) + "\n" +
                    RestErrorHelper.getErrorMessage(getActivity(), event.getResponse()));
        } else {
            errorMessage.setText(R.string.error_server_unreachable);
        }
    }

    @Subscribe
    public void onLoginSuccess(RegistrationLoginSuccessEvent event) {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        // NEW_TASK with CLEAR_TASK makes HomeActivity the root of a fresh task, so Back does not
        // return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        loadingView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onLoginFailed(RegistrationLoginFailedEvent event) {
        loadingView.setVisibility(View.GONE);
        DialogUtils.showErrorMessage(getActivity(), event, R.string.error_login_failed);
    }

    /**
     * acceptTermsCheckBox is set in onCreateView, so this must only be called after the view
     * exists.
     */
    public void acceptTerms() {
        acceptTermsCheckBox.setChecked(true);
    }

    @Override
    public int getTitleResId() {
        return R.string.title_create_account;
    }
}
