/*
 * Shows a contact form of email, name, subject and description, and sends it through MiscManager
 * once every field is filled and the email matches the regex in the string resources. When an auth
 * token is stored, onCreateView also asks ServerGateway for the user profile, and
 * onGetProfileSuccess prefills and locks the email and name fields. Both requests report back as
 * events on the fragment's event bus, handled by the @Subscribe methods, and each of these hides
 * the shared loading view. The send-result handler shows a dialog and notifies the listener only
 * when the server reports the message as sent.
 */
package com.ralrelin.medicredits.ui;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.MiscManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bo.ContactRequest;
import com.zalvivan.nmlearningcore.bo.User;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.GetProfileFailedEvent;
import com.ralrelin.medicredits.callbacks.GetProfileSuccessEvent;
import com.ralrelin.medicredits.callbacks.SendContactUsFailedEvent;
import com.ralrelin.medicredits.callbacks.SendContactUsSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

public class ContactUsFragment extends BaseFragment {
    private final MiscManager contactService = MiscManager.getInstance();
	private final ServerGateway profileService = ServerGateway.getInstance();
    private EditText emailField;
    private EditText descriptionField;
	private EditText nameField;
	private EditText subjectField;
	private View loadingView;
    private TextView errorMessage;
	private Button sendButton;

    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contact_us, container, false);

        errorMessage = (TextView) root.findViewById(R.id.textErrorMessage);
        emailField = (EditText) root.findViewById(R.id.emailContact);
        nameField = (EditText) root.findViewById(R.id.nameContact);
        subjectField = (EditText) root.findViewById(R.id.subjectContact);
        descriptionField = (EditText) root.findViewById(R.id.descriptionContact);
        sendButton = (Button) root.findViewById(R.id.sendContactUs);
	    loadingView = root.findViewById(R.id.loadingView);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every tap, whether or not validation then passes.
                hideKeyboard(getActivity());
                if (validateForm()) {
	                loadingView.setVisibility(View.VISIBLE);

                    // The request is built from the fields' text at tap time, without trimming.
                    contactService.sendContactUs(buildContactMessage(), new ResponseCallback(getEventBus(),
                            SendContactUsSuccessEvent.class, SendContactUsFailedEvent.class));
                }
            }
        });

	    // Profile prefill is requested only when an auth token exists. Without one the loading
	    // view is hidden at once; otherwise it stays until the profile arrives or fails.
	    if (AppPreferences.getInstance(getActivity()).hasAuthToken()) {
		    profileService.fetchUser(new ResponseCallback(
				    getEventBus(), GetProfileSuccessEvent.class, GetProfileFailedEvent.class));
	    }
	    else {
		    loadingView.setVisibility(View.GONE);
	    }

        return root;
    }

    /**
     * Passes the four fields in the order email, name, subject, description; the text is not
     * trimmed.
     */
    private ContactRequest buildContactMessage() {
        return new ContactRequest(
                emailField.getText().toString(), nameField.getText().toString(),
                subjectField.getText().toString(), descriptionField.getText().toString());
    }

    @Subscribe
    public void sendContactUsSuccess(SendContactUsSuccessEvent event) {
	    loadingView.setVisibility(View.GONE);

	    // An HTTP success alone is not enough: the body's status flag picks the message. The flag
	    // is final so the dialog's listener can read it.
	    final boolean success = event.getResponse().body().isStatus();

        new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setMessage(getActivity().getString(success ? R.string.message_sent_successfully : R.string.error_message_could_not_be_sent))
                .setPositiveButton(R.string.label_dialog_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a sent message notifies the listener with the MESSAGE_SENT flag; on a false
                // status the dialog just closes.
                if (success) {
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("MESSAGE_SENT", true);
                    listener.onFragmentInteraction(arguments);
                }
            }
        })
                .show();
    }

    @Subscribe
    public void sendContactUsFailed(SendContactUsFailedEvent event) {
	    loadingView.setVisibility(View.GONE);
	    // Status 534 selects the delivery-failed message; every other code shows the
	    // cannot-reach-server message.
	    DialogUtils.showMessage(getActivity(), event.getResponse().code() == 534 ? R.string.error_email_delivery_failed :
			    R.string.error_cannot_reach_server);
    }

    //region Form validation
    private boolean validateForm() {
        clearErrors();

        boolean isValid = true;
        // validateRequired is called before && isValid so every empty field gets its icon even
        // after an earlier failure.
        isValid = validateRequired(emailField) && isValid;
        isValid = validateRequired(nameField) && isValid;
        isValid = validateRequired(subjectField) && isValid;
        isValid = validateRequired(descriptionField) && isValid;
        // String.matches must match the whole trimmed text. This check runs even on an empty
        // email, so if the regex rejects an empty string, the label shows both the required
        // message and, after a newline, the invalid-email one.
        if (!emailField.getText().toString().trim().matches(getString(R.string.regex_email))) {
            isValid = false;

            showFieldError(emailField);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.append("\n" + getString(R.string.error_invalid_email));
        }

        return isValid;
    }

    private boolean validateRequired(EditText field) {
        boolean isValid = true;
        if (field.getText().toString().trim().isEmpty()) {
            showFieldError(field);
            errorMessage.setVisibility(View.VISIBLE);
            // setText replaces the label, so several empty fields still show the required message
            // once; the email error is appended after it.
            errorMessage.setText(R.string.text_required);

            isValid = false;
        }
        return isValid;
    }

    private void clearErrors() {
        errorMessage.setVisibility(View.GONE);
        errorMessage.setText(null);

        clearFieldError(emailField);
        clearFieldError(nameField);
        clearFieldError(subjectField);
        clearFieldError(descriptionField);
    }

    private void showFieldError(EditText field) {
        // Builds the icon with the activity theme on each call, so the fragment must be attached.
        Drawable errorIcon = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_error, getActivity().getTheme());
        field.setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
    }

    private void clearFieldError(EditText field) {
        field.setCompoundDrawables(null, null, null, null);
    }
    //endregion

	@Subscribe
	public void onGetProfileSuccess(GetProfileSuccessEvent event) {
		User user = event.getResponse().body();

		// setText runs even for an empty email, replacing whatever the user typed while the
		// profile was loading.
		String email = buildEmail(user);
		emailField.setText(email);
		// A field is locked only when the profile supplied a value, so an empty one stays
		// editable.
		if (!TextUtils.isEmpty(email)) {
			emailField.setEnabled(false);
		}

		String fullName = buildFullName(user);
		nameField.setText(fullName);
		if (!TextUtils.isEmpty(fullName)) {
			nameField.setEnabled(false);
		}

		// Hidden only after both fields are filled.
		loadingView.setVisibility(View.GONE);
	}

	// Without the profile the form stays open for typing.
	@Subscribe
	public void onGetProfileFailed(GetProfileFailedEvent event) {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Joins the non-empty name parts with single spaces: first A, middle empty, last C gives "A
	 * C". An empty first name leaves a leading space, so first empty and last C gives " C", which
	 * is non-empty and still locks the field. isEmpty is called directly on each getter's result,
	 * so none may return null.
	 */
	private String buildFullName(User user) {
		StringBuilder fullName = new StringBuilder();
		if (!user.getFirstName().isEmpty()) {
			fullName.append(user.getFirstName());
		}
		if (!user.getMiddleName().isEmpty()) {
			fullName.append(" ").append(user.getMiddleName());
		}
		if (!user.getLastName().isEmpty()) {
			fullName.append(" ").append(user.getLastName());
		}
		return fullName.toString();
	}

	/**
	 * Returns the profile email or an empty string; as with the name, getEmail must not return
	 * null.
	 */
	private String buildEmail(User user) {
		StringBuilder emailBuilder = new StringBuilder();
		if (!user.getEmail().isEmpty()) {
			emailBuilder.append(user.getEmail());
		}
		return emailBuilder.toString();
	}

	@Override
	public int getTitleResId() {
		return R.string.contact_us_title;
	}
}
