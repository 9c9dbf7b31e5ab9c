/*
 * Lets the user request a password reset by e-mail. Tapping the send button checks the trimmed
 * address against a pattern from the resources, and only a match is sent through AuthManager. The
 * result comes back as an event on this fragment's bus: success shows a toast and tells the host,
 * and failure shows an error dialog.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.AuthManager;
import com.zalvivan.nmlearningcore.bo.EmailRequest;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.ResetPasswordFailedEvent;
import com.ralrelin.medicredits.callbacks.ResetPasswordSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * Asks the server to mail a new password to the given e-mail, then tells the host with
 * "NEW PASSWORD WAS SENT".
 */
public class PasswordResetFragment extends BaseFragment {

    private final AuthManager authService = AuthManager.getInstance();
    private EditText emailInput;
    private TextView errorMessage;
    private View loadingView;

    public static PasswordResetFragment newInstance() {
        return new PasswordResetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_reset, container, false);
        emailInput = (EditText) view.findViewById(R.id.inputEmail);
        errorMessage = (TextView) view.findViewById(R.id.textErrorMessage);
        loadingView = view.findViewById(R.id.loadingView);

        view.findViewById(R.id.buttonSendPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString().trim();
                // String.matches requires the whole trimmed address to match the resource pattern,
                // not just part of it.
                if (!email.matches(getString(R.string.regex_email))) {
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(R.string.error_invalid_email);
                    return;
                }
                // A previous error message is hidden once the address passes.
                errorMessage.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                // The request runs through AuthManager, and the answer arrives as one of the two
                // event classes handled below.
                authService.requestPasswordReset(new EmailRequest(email),
                        new ResponseCallback<>(getEventBus(), ResetPasswordSuccessEvent.class, ResetPasswordFailedEvent.class));
            }
        });
        return view;
    }

    @Subscribe
    public void onPasswordSent(ResetPasswordSuccessEvent event) {
        loadingView.setVisibility(View.GONE);
        // The host is told through the listener after the toast, under the key with spaces. The
        // listener is not checked for null here.
        Toast.makeText(getActivity(), R.string.message_new_password_sent, Toast.LENGTH_LONG).show();
        Bundle bundle = new Bundle();
        bundle.putBoolean("NEW PASSWORD WAS SENT", true);
        listener.onFragmentInteraction(bundle);
    }

    @Subscribe
    public void onPasswordFailed(ResetPasswordFailedEvent event) {
        loadingView.setVisibility(View.GONE);
        // The loading view is hidden first so the error dialog is not left over a spinner.
        DialogUtils.showErrorMessage(getActivity(), event, R.string.error_password_reset);
    }

    @Override
    public int getTitleResId() {
        return R.string.forgot_password_title;
    }
}
