/*
 * Lets the user change a password. onCreateView binds the three password fields, the error label,
 * the button and the loading view. The button's listener runs local validation before sending the
 * old and new values through ServerGateway. The result comes back as a success or failure event
 * posted on the fragment's event bus and is handled by the two @Subscribe methods, which hide the
 * loading view and show a dialog. Every validator and handler reads the view fields, so they rely
 * on onCreateView having run first.
 */
package com.ralrelin.medicredits.ui;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bo.PasswordChange;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.ChangePasswordFailedEvent;
import com.ralrelin.medicredits.callbacks.ChangePasswordSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

import java.net.HttpURLConnection;

public class ChangePasswordFragment extends BaseFragment {
	private final ServerGateway accountService = ServerGateway.getInstance();
	private EditText oldPassword;
	private EditText newPassword;
	private EditText confirmPassword;
	private TextView errorMessage;
	private Button createButton;
	private View loadingView;

	public static ChangePasswordFragment newInstance() {
		return new ChangePasswordFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_change_password, container, false);

		loadingView = root.findViewById(R.id.loadingView);
		errorMessage = (TextView) root.findViewById(R.id.textErrorMessage);
		oldPassword = (EditText) root.findViewById(R.id.editTextOldPassword);
		newPassword = (EditText) root.findViewById(R.id.editTextNewPassword);
		confirmPassword = (EditText) root.findViewById(R.id.editTextConfirmPassword);
		createButton = (Button) root.findViewById(R.id.buttonCreateNewPassword);
		// The label's typeface is copied onto the three fields so they render in the same font as
		// that label.
		TextView textViewEnterPassword = (TextView) root.findViewById(R.id.textViewEnterPassword);
		Typeface typeface = textViewEnterPassword.getTypeface();
		oldPassword.setTypeface(typeface);
		newPassword.setTypeface(typeface);
		confirmPassword.setTypeface(typeface);
		// Stays hidden until a request is sent; both event handlers hide it again.
		loadingView.setVisibility(View.GONE);

		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateForm()) {
					loadingView.setVisibility(View.VISIBLE);
					// The values are sent as typed, without the trim that validation applies to
					// the length check.
					accountService.changePassword(new PasswordChange(oldPassword.getText().toString(), newPassword.getText().toString()),
							new ResponseCallback(getEventBus(),
									ChangePasswordSuccessEvent.class, ChangePasswordFailedEvent.class));
				}
			}
		});

		return root;
	}

	private boolean validateForm() {
		// Clearing first drops the icons and text of the previous attempt, so only this attempt's
		// errors show.
		clearErrors();

		boolean isValid = true;
		// The call comes before && isValid so every field is checked and marked even after an
		// earlier one failed; the other order would short-circuit and skip it.
		isValid = validateRequired(oldPassword) && isValid;
		isValid = validateRequired(newPassword) && isValid;
		isValid = validateRequired(confirmPassword) && isValid;

		String newPass = newPassword.getText().toString().trim();
		// Length is measured after trimming: "  abc1234 " trims to 7 characters and fails even
		// though 10 were typed.
		if (newPass.length() < 8) {
			isValid = false;
			showFieldError(newPassword);
			showFieldError(confirmPassword);
			errorMessage.setVisibility(View.VISIBLE);
			// Appended after any required-field message, which validateRequired sets with setText;
			// with the new password empty the label reads that message followed by this line.
			errorMessage.append("\nPassword must be 8 characters or more");
		}
		// Compares the untrimmed text, so a trailing space in only one of the two fields counts as
		// a mismatch.
		if (newPassword.getText().toString().compareTo(confirmPassword.getText().toString()) != 0) {
			isValid = false;
			showFieldError(newPassword);
			showFieldError(confirmPassword);
			errorMessage.setVisibility(View.VISIBLE);
			errorMessage.append("\nThe two password are not the same");
		}
		return isValid;
	}

	private boolean validateRequired(EditText field) {
		boolean isValid = true;
		// Whitespace-only input counts as empty. setText replaces the label text, so several empty
		// fields still show the required message once.
		if (field.getText().toString().trim().isEmpty()) {
			showFieldError(field);
			errorMessage.setVisibility(View.VISIBLE);
			errorMessage.setText(R.string.text_required);
			isValid = false;
		}
		return isValid;
	}

	private void clearErrors() {
		errorMessage.setVisibility(View.GONE);
		errorMessage.setText(null);

		clearFieldError(oldPassword);
		clearFieldError(newPassword);
		clearFieldError(confirmPassword);
	}

	private void showFieldError(EditText field) {
		// Builds the icon from the vector resource with the activity theme on each call; the
		// fragment must be attached so getActivity() is non-null.
		Drawable errorIcon = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_error, getActivity().getTheme());
		field.setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
	}

	private void clearFieldError(EditText field) {
		// Passing null for all four sides removes the error icon set by showFieldError.
		field.setCompoundDrawables(null, null, null, null);
	}

	@Subscribe
	public void changePasswordSuccessEvent(final ChangePasswordSuccessEvent event) {
		loadingView.setVisibility(View.GONE);
		// The temporarily stored password is removed only after the server confirms the change.
		AppPreferences.getInstance(getActivity()).removePasswordTemporary();
		new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
				.setMessage(R.string.password_changed)
				.setPositiveButton(R.string.label_dialog_positive_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle arguments = new Bundle();
						// The listener is notified only once OK is tapped, and the receiver must
						// look for this exact key string.
						arguments.putBoolean("Password changed successfully", true);
						listener.onFragmentInteraction(arguments);
					}
				})
				.show();
	}

	@Subscribe
	public void changePasswordFailedEvent(final ChangePasswordFailedEvent event) {
		loadingView.setVisibility(View.GONE);

		int message;
		// HTTP 409 shows the mistyped-old-password message and 403 the incorrect-right message;
		// any other code, including server errors, falls back to the cannot-reach-server message.
		if (event.getResponse().code() == HttpURLConnection.HTTP_CONFLICT) {
			message = R.string.error_mistyped_old_password;
		}
		else if (event.getResponse().code() == HttpURLConnection.HTTP_FORBIDDEN) {
			message = R.string.error_incorrect_right;
		}
		else {
			message = R.string.error_cannot_reach_server;
		}

		DialogUtils.showMessage(getActivity(), message);
	}

	@Override
	public int getTitleResId() {
		return R.string.change_password;
	}
}
