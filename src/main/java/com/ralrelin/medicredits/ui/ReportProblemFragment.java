/*
 * Presents a contact form for reporting a problem and sends it through MiscManager. When an auth
 * token is stored, it first fetches the user's profile from ServerGateway, then fills and locks
 * the email and name fields from it. The subject spinner holds IssueType values but shows labels
 * taken by position from the problem_subject array. The send button validates the form, then posts
 * the subject label and the IssueType key with the other fields. Send and profile results arrive
 * as bus events whose handlers hide the overlay and then show a dialog or fill fields.
 */
package com.ralrelin.medicredits.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.MiscManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bo.IssueType;
import com.zalvivan.nmlearningcore.bo.User;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.SendReportAProblemFailedEvent;
import com.ralrelin.medicredits.callbacks.ReportProblemProfileFailedEvent;
import com.ralrelin.medicredits.callbacks.SendReportAProblemSuccessEvent;
import com.ralrelin.medicredits.callbacks.ReportProblemProfileSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

import fr.ganfra.materialspinner.MaterialSpinner;

public class ReportProblemFragment extends BaseFragment {

    /**
     * MiscManager sends the report, while ServerGateway is used only to fetch the profile.
     */
    private final MiscManager problemService = MiscManager.getInstance();
    private final ServerGateway profileService = ServerGateway.getInstance();
    private EditText nameInput;
    private EditText emailInput;
    private EditText descriptionInput;
    private MaterialSpinner subjectSpinner;
    private TextView errorMessage;
    private Button sendButton;
    /**
     * Hidden in onCreateView when no token is stored, or else by one of the profile handlers; it
     * is shown again for each valid send.
     */
    private View loadingView;

    public static ReportProblemFragment newInstance() {
        return new ReportProblemFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View viewFrag = inflater.inflate(R.layout.fragment_report_a_problem, container, false);

        errorMessage = (TextView) viewFrag.findViewById(R.id.textErrorMessage);

        emailInput = (EditText) viewFrag.findViewById(R.id.emailContact);
        nameInput = (EditText) viewFrag.findViewById(R.id.nameContact);
        subjectSpinner = (MaterialSpinner) viewFrag.findViewById(R.id.subjectContact);
        descriptionInput = (EditText) viewFrag.findViewById(R.id.descriptionContact);
        sendButton = (Button) viewFrag.findViewById(R.id.sendReportAProblem);
        loadingView = viewFrag.findViewById(R.id.loadingView);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden on every tap, whether or not the form passes.
                hideKeyboard(getActivity());
                // The overlay appears only after validation passes, so an invalid form never shows
                // it.
                if (validateForm()) {
                    loadingView.setVisibility(View.VISIBLE);
                    // The subject label is looked up in problem_subject by the selected
                    // IssueType's ordinal, and the key comes from the same item, so the array's
                    // order must follow IssueType.values(). The text fields go out untrimmed,
                    // unlike the checks in validateForm.
                    problemService.sendReport(
                            emailInput.getText().toString(),
                            nameInput.getText().toString(),
                            getResources().getStringArray(R.array.problem_subject)[(((IssueType) subjectSpinner.getSelectedItem()).ordinal())],
                            descriptionInput.getText().toString(),
                            ((IssueType) subjectSpinner.getSelectedItem()).getKey(),
                            new ResponseCallback(getEventBus(),
                                    SendReportAProblemSuccessEvent.class, SendReportAProblemFailedEvent.class)
                    );
                }
            }
        });

        // Logged-in users get their contact details filled in from the profile
        if (AppPreferences.getInstance(getActivity()).hasAuthToken()) {
            // On this path the overlay is hidden in onGetProfileSuccess or onGetProfileFailed.
            profileService.fetchUser(new ResponseCallback(getEventBus(),
                    ReportProblemProfileSuccessEvent.class, ReportProblemProfileFailedEvent.class));
        } else {
            loadingView.setVisibility(View.GONE);
        }

        // getView and getDropDownView replace the text ArrayAdapter would take from toString()
        // with the label at the same position in problem_subject. That array therefore needs at
        // least as many entries as IssueType has values.
        subjectSpinner.setAdapter(new ArrayAdapter<IssueType>(getContext(),
                R.layout.simple_spinner_item, IssueType.values()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setText(getResources().getStringArray(R.array.problem_subject)[position]);
                // Padding is zeroed only in the closed view; drop-down rows keep the layout's own
                // padding.
                v.setPadding(0, 0, 0, 0);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                v.setText(getResources().getStringArray(R.array.problem_subject)[position]);
                return v;
            }
        });
        return viewFrag;
    }

    @Subscribe
    public void sendReportAProblemSuccess(SendReportAProblemSuccessEvent event) {
        loadingView.setVisibility(View.GONE);
        // The isStatus() flag in the body picks the message, so a delivered response can still
        // report failure; body() must be non-null.
        final boolean success = event.getResponse().body().isStatus();
        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialog).setMessage(getActivity().getString(success ?
                R.string.message_sent_successfully :
                R.string.error_message_could_not_be_sent))
                .setPositiveButton(R.string.label_dialog_positive_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only a successful send notifies the listener. On failure the
                                // dialog just closes and the form keeps its text for another try.
                                if (success) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("MESSAGE_SENT", true);
                                    listener.onFragmentInteraction(bundle);
                                }
                            }
                        }).show();

    }

    @Subscribe
    public void sendReportAProblemFailed(SendReportAProblemFailedEvent event) {
        loadingView.setVisibility(View.GONE);

        int errorMessageId;
        // A 534 from event.getResponse().code() gets the delivery-failure message. Any other value
        // gets the cannot-reach-server one. getResponse() must be non-null here.
        if (event.getResponse().code() == 534) {
            errorMessageId = R.string.error_email_delivery_failed;
        } else {
            errorMessageId = R.string.error_cannot_reach_server;
        }

        DialogUtils.showMessage(getActivity(), errorMessageId);
    }

    /**
     * As in registration, each validator sits left of && isValid, so every field is checked and
     * marked. The format check also runs on an empty email, adding the invalid-email line after
     * the required text.
     */
    private boolean validateForm() {
        clearErrors();
        boolean isValid = true;

        isValid = validateRequired(emailInput) && isValid;
        isValid = validateRequired(nameInput) && isValid;
        isValid = validateSpinner(subjectSpinner) && isValid;
        isValid = validateRequired(descriptionInput) && isValid;

        if (!emailInput.getText().toString().trim().matches(getString(R.string.regex_email))) {
            isValid = false;
            markError(emailInput);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.append("\n" + getString(R.string.error_invalid_email));
        }

        return isValid;
    }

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

    private boolean validateSpinner(MaterialSpinner spinner) {
        boolean isValid = true;

        // Position 0 is the spinner's hint, not a real subject
        if(spinner.getSelectedItemPosition() == 0){
            // A one-space error puts the spinner into its error state with no readable text. If
            // the subject is the only problem, isValid is false but errorMessage stays hidden.
            spinner.setError(" ");
            isValid = false;
        }

        return isValid;
    }

    private void clearErrors() {
        errorMessage.setVisibility(View.GONE);
        errorMessage.setText(null);

        clearError(emailInput);
        clearError(nameInput);
        clearError(descriptionInput);
        // Passing null clears the error set by validateSpinner.
        subjectSpinner.setError(null);

    }

    private void markError(EditText editText) {
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_error, getActivity().getTheme()), null);
    }

    private void clearError(EditText editText) {
        editText.setCompoundDrawables(null, null, null, null);
    }

    @Subscribe
    public void onGetProfileSuccess(ReportProblemProfileSuccessEvent event) {
        // Both builders below call this User's getters directly, so they need a non-null user
        // whose name and email getters return non-null strings.
        final User user = event.getResponse().body();

        String email = buildEmail(user);
        emailInput.setText(email);
        // A field is locked only when the profile gave a non-empty value, so the user can still
        // type a missing email or name.
        if (!TextUtils.isEmpty(email)) {
            emailInput.setEnabled(false);
        }

        String name = buildFullName(user);
        nameInput.setText(name);
        if (!TextUtils.isEmpty(name)) {
            nameInput.setEnabled(false);
        }

        loadingView.setVisibility(View.GONE);
    }

    // Without the profile the form stays open for typing.
    @Subscribe
    public void onGetProfileFailed(ReportProblemProfileFailedEvent event) {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Joins the non-empty parts with single spaces, for example first "A", middle "", last "C"
     * gives "A C". An empty first name leaves a leading space: first "", last "C" gives " C".
     */
    private String buildFullName(User user) {
        final StringBuilder stringBuilder = new StringBuilder();

        if (!user.getFirstName().isEmpty()) {
            stringBuilder.append(user.getFirstName());
        }
        if (!user.getMiddleName().isEmpty()) {
            stringBuilder.append(" ").append(user.getMiddleName());
        }
        if (!user.getLastName().isEmpty()) {
            stringBuilder.append(" ").append(user.getLastName());
        }

        return stringBuilder.toString();
    }

    /**
     * Returns the email as it is, or an empty string when it is empty, which leaves the field
     * editable.
     */
    private String buildEmail(User user) {
        final StringBuilder stringBuilder = new StringBuilder();

        if (!user.getEmail().isEmpty()) {
            stringBuilder.append(user.getEmail());
        }

        return stringBuilder.toString();
    }

    @Override
    public int getTitleResId() {
        return R.string.title_report_a_problem;
    }
}
