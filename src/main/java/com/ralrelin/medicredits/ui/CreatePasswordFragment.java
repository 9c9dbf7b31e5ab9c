/*
 * Shows a form for a new password and its confirmation. The create button first runs validateForm,
 * which clears earlier errors and then checks three things: both fields are filled, the trimmed
 * password has at least 8 characters, and the two entries match. It marks bad fields with an error
 * icon and gathers messages in errorText. Only a form that passes shows the loading view and sends
 * a NewPasswordRequest through ServerGateway. Each bus handler hides the loading view; success
 * shows a confirmation dialog whose Ok notifies the listener, and failure shows a fixed message.
 */
package com.ralrelin.medicredits.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bo.NewPasswordRequest;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.CreatePasswordSuccessEvent;
import com.ralrelin.medicredits.callbacks.CreatePasswordFailedEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * Collects and confirms a new password, then waits for CreatePasswordSuccessEvent (success) or
 * CreatePasswordFailedEvent (failure) on the fragment's event bus.
 */
public class CreatePasswordFragment extends BaseFragment {

    private final ServerGateway userService = ServerGateway.getInstance();
    private View loadingView;

    private TextView errorText;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button createButton;

    public static CreatePasswordFragment newInstance() {
        return new CreatePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_create_password, container, false);

        loadingView = root.findViewById(R.id.loadingView);

        errorText = (TextView) root.findViewById(R.id.textErrorMessage);
        newPasswordInput = (EditText) root.findViewById(R.id.editTextNewPassword);
        confirmPasswordInput = (EditText) root.findViewById(R.id.editTextConfirmPassword);
        createButton = (Button) root.findViewById(R.id.buttonCreateNewPassword);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {

                    loadingView.setVisibility(View.VISIBLE);
                    userService.createPassword(
                            new NewPasswordRequest(newPasswordInput.getText().toString()),
                            new ResponseCallback(getEventBus(),
                                    CreatePasswordSuccessEvent.class,
                                    CreatePasswordFailedEvent.class));
                }
            }
        });
        // The loading view starts hidden and appears only after a valid form is submitted.
        loadingView.setVisibility(View.GONE);
        return root;
    }

    private boolean validateForm() {
        // Clearing first means each press starts with no error text and no icons, so errors from
        // the last press don't remain.
        clearErrors();

        boolean validationSuccess = true;

        // Every check runs without stopping at the first failure, so each bad field gets its icon.
        // The required checks come first because they replace errorText's content with setText;
        // the later checks append their lines after it.
        if (!validateRequired(newPasswordInput)) {
            validationSuccess = false;
        }
        if (!validateRequired(confirmPasswordInput)) {
            validationSuccess = false;
        }

        // Trims before counting, so spaces around the password don't count. If both fields are
        // empty, they fail the required check and this one, so errorText shows the required
        // message and then the length line. The mismatch check passes because both values are "".
        if (newPasswordInput.getText().toString().trim().length() < 8) {
            validationSuccess = false;
            markInvalid(newPasswordInput);
            markInvalid(confirmPasswordInput);
            errorText.setVisibility(View.VISIBLE);
            errorText.append("\nPassword must be 8 characters or more");
        }

        // Compares the untrimmed text, so "abcdefgh " and "abcdefgh" pass the length check but
        // fail here.
        if (newPasswordInput.getText().toString().compareTo(confirmPasswordInput.getText().toString()) != 0) {
            validationSuccess = false;
            markInvalid(newPasswordInput);
            markInvalid(confirmPasswordInput);
            errorText.setVisibility(View.VISIBLE);
            errorText.append("\nThe two password are not the same");
        }

        return validationSuccess;
    }

    private boolean validateRequired(EditText editText) {
        boolean valid = true;
        // Whitespace-only input counts as empty. Because setText replaces the text, two empty
        // fields still produce a single required message.
        if (editText.getText().toString().trim().isEmpty()) {
            markInvalid(editText);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.text_required);
            valid = false;
        }
        return valid;
    }

    private void clearErrors() {
        errorText.setVisibility(View.GONE);
        // Empties the text so that later appends start from nothing.
        errorText.setText(null);
        clearDrawable(newPasswordInput);
        clearDrawable(confirmPasswordInput);
    }

    private void markInvalid(EditText textLabel) {
        // Puts the error icon at the end of the field, where clearDrawable later removes it.
        textLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, VectorDrawableCompat.
                create(getResources(), R.drawable.ic_error, getActivity().getTheme()), null);
    }

    private void clearDrawable(EditText editText) {
        editText.setCompoundDrawables(null, null, null, null);
    }

    @Subscribe
    public void createPasswordSuccessEvent(CreatePasswordSuccessEvent event) {
        loadingView.setVisibility(View.GONE);
        new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setMessage(R.string.password_created)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle b = new Bundle();
                        // The listener receives only this boolean key, and only after the user
                        // taps Ok on the dialog.
                        b.putBoolean("Password created successfully", true);
                        listener.onFragmentInteraction(b);
                    }
                })
                .show();

    }

    @Subscribe
    public void createPasswordFailedEvent(CreatePasswordFailedEvent event) {
        loadingView.setVisibility(View.GONE);
        // Nothing from the event is shown; the user sees one fixed message.
        DialogUtils.showMessage(getActivity(), R.string.error_password_cant_created);
    }

    @Override
    public int getTitleResId() {
        return R.string.create_password;
    }
}
