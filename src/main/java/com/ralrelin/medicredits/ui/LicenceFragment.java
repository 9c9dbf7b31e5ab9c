/*
 * Presents a form for adding a licence, or for editing or deleting an existing one passed in
 * through the fragment arguments. onCreateView binds the widgets, starts fetching states and
 * licence types, and shows either the add button or the save and delete buttons, depending on
 * whether a licence was given. Each request is sent with a ResponseCallback that is given the
 * event bus and a success and a failure event class, and the @Subscribe handlers below react to
 * those events. They fill the spinners, hide the loading view and show result dialogs. The
 * statesLoaded and licenceTypesLoaded flags, shared by the two fetch handlers, keep the loading
 * view up until both lists have arrived.
 */
package com.ralrelin.medicredits.ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.MiscManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bo.Licence;
import com.zalvivan.nmlearningcore.bo.LicenceInfo;
import com.zalvivan.nmlearningcore.bo.LicenceType;
import com.zalvivan.nmlearningcore.bo.State;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.AddLicenceFailedEvent;
import com.ralrelin.medicredits.callbacks.AddLicenceSuccessEvent;
import com.ralrelin.medicredits.callbacks.DeleteLicenceFailedEvent;
import com.ralrelin.medicredits.callbacks.DeleteLicenceSuccessEvent;
import com.ralrelin.medicredits.callbacks.GetLicenceTypesFailedEvent;
import com.ralrelin.medicredits.callbacks.GetLicenceTypesSuccessEvent;
import com.ralrelin.medicredits.callbacks.GetStatesFailedEvent;
import com.ralrelin.medicredits.callbacks.GetStatesSuccessEvent;
import com.ralrelin.medicredits.callbacks.UpdateLicenceFailedEvent;
import com.ralrelin.medicredits.callbacks.UpdateLicenceSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class LicenceFragment extends BaseFragment {

    /**
     * Medium, locale-dependent format used to show dates in the expiration field; it is static, so
     * every instance shares it.
     */
    private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    private final MiscManager dataManager = MiscManager.getInstance();

    private final ServerGateway requestService = ServerGateway.getInstance();

    private TextView errorMessageView;

    private TextView stateLabel;
    private Spinner stateSpinner;
    private TextView typeLabel;
    private Spinner licenceTypeSpinner;
    private EditText licenceNumberInput;
    private EditText expirationDateInput;
    private CheckBox nationalCheckBox;

    private Button addButton;
    private Button saveButton;
    private Button deleteButton;

    private View loadingView;

    /**
     * Holds the chosen expiration date; it starts at the current moment, is overwritten by
     * bindLicence and the picker, and is what collectLicence sends, not the text in the field.
     */
    private Calendar selectedDate = Calendar.getInstance();
    /**
     * Lower and upper limits passed to the date picker, so dates outside this range cannot be
     * picked.
     */
    private Calendar minDate = new GregorianCalendar(1970, 0, 1, 1, 0);
    private Calendar maxDate = new GregorianCalendar(2038, 0, 1, 3, 14);

    /**
     * Each flag is set by its own fetch handler; whichever handler finishes second hides the
     * loading view.
     */
    private boolean statesLoaded;
    private boolean licenceTypesLoaded;

    /**
     * Null in add mode; set from the arguments in edit mode and used for prefilling and for the id
     * in update and delete requests.
     */
    private Licence licence;

    public static LicenceFragment newInstance() {
        return new LicenceFragment();
    }

    /**
     * Stores the licence under the same key that onCreate reads back, so the two strings must stay
     * identical; the returned object is a LicenseDetailFragment, which the assignment requires to
     * be a LicenceFragment.
     */
    public static LicenceFragment newInstanceWithLicence(Licence licence) {
        LicenceFragment licenceFragment = new LicenseDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ProfileFragment#LICENCE_CLICKED", licence);
        licenceFragment.setArguments(bundle);
        return licenceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            licence = getArguments().getParcelable("ProfileFragment#LICENCE_CLICKED");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_licence, container, false);

        errorMessageView = (TextView) v.findViewById(R.id.textErrorMessage);

        licenceNumberInput = (EditText) v.findViewById(R.id.editTextLicenceNumber);

        nationalCheckBox = (CheckBox) v.findViewById(R.id.checkBoxNational);

        stateLabel = (TextView) v.findViewById(R.id.selectStateLabel);
        stateSpinner = (Spinner) v.findViewById(R.id.spinnerState);

        typeLabel = (TextView) v.findViewById(R.id.selectTypeLabel);
        licenceTypeSpinner = (Spinner) v.findViewById(R.id.spinnerLicenceType);

        expirationDateInput = (EditText) v.findViewById(R.id.editTextExpirationDate);

        addButton = (Button) v.findViewById(R.id.buttonAddLicence);
        saveButton = (Button) v.findViewById(R.id.buttonSave);
        deleteButton = (Button) v.findViewById(R.id.buttonDelete);

        loadingView = v.findViewById(R.id.loadingView);
        // Shown straight away and hidden only once both the states and the licence types have
        // arrived.
        loadingView.setVisibility(View.VISIBLE);

        // no soft keyboard, the date is picked from a dialog
        expirationDateInput.setInputType(InputType.TYPE_NULL);
        // A click and a focus gain both open the picker, because the first tap on a focusable
        // field can give it focus without firing a click.
        expirationDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        expirationDateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker();
                }
            }
        });
        // A national licence has no state, so the state widgets are disabled; collectLicence then
        // sends state id 0.
        nationalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (nationalCheckBox.isChecked()) {
                    stateSpinner.setEnabled(false);
                    stateLabel.setEnabled(false);
                } else {
                    stateSpinner.setEnabled(true);
                    stateLabel.setEnabled(true);
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    // display loading view
                    loadingView.setVisibility(View.VISIBLE);
                    // collectLicence reads the current widget values at click time, so the request
                    // reflects what is on screen now.
                    requestService.addLicence(collectLicence(),
                            new ResponseCallback(getEventBus(),
                                    AddLicenceSuccessEvent.class,
                                    AddLicenceFailedEvent.class));
                }
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    loadingView.setVisibility(View.VISIBLE);
                    // Only reachable in edit mode, where the save button is made visible, so
                    // licence is non-null here.
                    requestService.updateLicence(licence.getLicenceId(),
                            collectLicence(),
                            new ResponseCallback(getEventBus(), UpdateLicenceSuccessEvent.class, UpdateLicenceFailedEvent.class));
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request is sent only from the positive button; the dialog is not
                // cancelable, so the user must choose yes or no.
                new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setMessage(R.string.message_delete_licence)
                        .setCancelable(false).setPositiveButton(R.string.label_dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadingView.setVisibility(View.VISIBLE);
                        requestService.deleteLicence(licence.getLicenceId(),
                                new ResponseCallback(getEventBus(),
                                        DeleteLicenceSuccessEvent.class, DeleteLicenceFailedEvent.class));
                    }
                }).setNegativeButton(R.string.no, null).show();
            }
        });

        // initialize loading
        statesLoaded = false;
        // Both flags are cleared before the fetches start, so the loading view waits for both
        // lists of this view again.
        licenceTypesLoaded = false;
        dataManager.fetchStates(new ResponseCallback<>(getEventBus(), GetStatesSuccessEvent.class, GetStatesFailedEvent.class));
        dataManager.fetchLicenceTypes(new ResponseCallback<>(getEventBus(), GetLicenceTypesSuccessEvent.class, GetLicenceTypesFailedEvent.class));
        // bindLicence fills only the text fields and the checkbox; the spinner selections for the
        // licence are set later in the fetch handlers, once the adapters exist.
        if (licence != null) {
            bindLicence();
            saveButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }

        return v;
    }

    public void bindLicence() {
        // The field shows the formatted date, while selectedDate keeps the exact value, so the
        // picker opens on the licence's date.
        expirationDateInput.setText(dateFormat.format(licence.getExpirationDate()));
        licenceNumberInput.setText(licence.getLicenceNumber());
        selectedDate.setTime(licence.getExpirationDate());
        // Only the true case is handled; a non-national licence keeps the default unchecked box
        // and enabled spinner.
        if (licence.isNational()) {
            nationalCheckBox.setChecked(true);
            stateSpinner.setEnabled(false);
        }
    }

    /**
     * Opens a picker on selectedDate, clamped to minDate and maxDate; on confirmation it writes
     * the new day into selectedDate and the field.
     */
    protected void showDatePicker() {
        hideKeyboard(getActivity());

        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The month arrives zero-based, matching Calendar.MONTH, so it is stored without
                // adjustment; the time of day in selectedDate is left unchanged.
                selectedDate.set(Calendar.YEAR, year);
                selectedDate.set(Calendar.MONTH, month);
                selectedDate.set(Calendar.DAY_OF_MONTH, day);

                expirationDateInput.setText(dateFormat.format(selectedDate.getTime()));
            }
        };

        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), dateSetListener,
                selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH));
        datePicker.getDatePicker().setMinDate(minDate.getTimeInMillis());
        datePicker.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        datePicker.show();
        // The buttons are recolored after show(), because a dialog's buttons are only available
        // once it has been shown.
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources()
                .getColor(R.color.blue_light)); // Set 'positive' button color
        datePicker.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources()
                .getColor(R.color.blue_light)); // Set 'negative' button color
        datePicker.getButton(DatePickerDialog.BUTTON_NEUTRAL).setTextColor(getContext().getResources()
                .getColor(R.color.blue_light)); // Set 'neutral' button color
    }

    /**
     * Builds the request body from the current form. Returns null when getView() yields no view.
     */
    private LicenceInfo collectLicence() {
        LicenceInfo licenceInfo = null;
        View v = getView();
        if (v != null) {
            // The spinner is looked up again from the root view, which also serves as the non-null
            // check on the fragment's view.
            Spinner licenceTypeSpinner = (Spinner) v.findViewById(R.id.spinnerLicenceType);
            LicenceType licenceType = (LicenceType) licenceTypeSpinner.getSelectedItem();
            // The API takes seconds, so milliseconds are divided by 1000, e.g. 1,500,000,000,000
            // ms becomes 1,500,000,000 s.
            long expirationDateTimestamp = selectedDate.getTimeInMillis() / 1000L;
            // When national is checked, the state spinner is ignored and state id 0 is sent with
            // the national flag true.
            if (nationalCheckBox.isChecked()) {
                licenceInfo = new LicenceInfo(licenceNumberInput.getText().toString(),
                        0,
                        licenceType.getLicenceTypeId(),
                        expirationDateTimestamp,
                        true);
            } else {
                final Spinner stateSpinner = (Spinner) v.findViewById(R.id.spinnerState);
                final State state = (State) stateSpinner.getSelectedItem();
                licenceInfo = new LicenceInfo(licenceNumberInput.getText().toString(),
                        state.getStateId(),
                        licenceType.getLicenceTypeId(),
                        expirationDateTimestamp,
                        false);
            }
        }
        return licenceInfo;
    }

    /**
     * Validate form - display errors for all invalid fields.
     */
    private boolean validateForm() {
        // Earlier error icons and the message are cleared first, so only the current problems are
        // shown.
        clearErrors();
        boolean valid = true;

        // The non-short-circuit &= runs both checks even after one fails, so both empty fields get
        // an icon at once.
        valid &= validateField(licenceNumberInput);
        valid &= validateField(expirationDateInput);
        return valid;
    }

    /**
     * Validate field - check if empty.
     */
    private boolean validateField(EditText field) {
        boolean valid = true;
        String value = field.getText().toString().trim();
        // Whitespace-only input counts as empty; every failing field sets the same shared
        // "required" message.
        if (value.isEmpty()) {
            showFieldError(field);
            valid = false;
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(R.string.text_required);
        }
        return valid;
    }

    /**
     * Change appearance to display error for a given field.
     */
    private void showFieldError(EditText field) {
        // The vector icon is loaded through the compat loader with the activity theme and drawn at
        // the right end of the field.
        Drawable errorIcon = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_error, getActivity().getTheme());
        field.setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
    }

    /**
     * Hide error messages and invalid field appearances.
     */
    private void clearErrors() {
        errorMessageView.setVisibility(View.GONE);
        errorMessageView.setText(null);
        clearFieldError(licenceNumberInput);
        clearFieldError(expirationDateInput);
    }

    /**
     * Remove the error appearance of a given field.
     */
    private void clearFieldError(EditText field) {
        field.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Reset form content to default values.
     */
    private void resetForm() {
        // Clears the inputs after a successful add; unchecking national fires the checkbox
        // listener, which re-enables the state widgets.
        licenceNumberInput.setText("");
        expirationDateInput.setText("");
        if (nationalCheckBox.isChecked()) {
            nationalCheckBox.setChecked(false);
        }
        // Both spinners go back to their first entry.
        stateSpinner.setSelection(0);
        licenceTypeSpinner.setSelection(0);
    }

    @Subscribe
    public void onGetStatesSuccessEvent(GetStatesSuccessEvent event) {
        // The response body is the state list; ArrayAdapter shows each item with its toString().
        List<State> states = event.getResponse().body();
        ArrayAdapter<State> adapter = new ArrayAdapter<>(getActivity(), R.layout.widget_state_item, states);
        stateSpinner.setAdapter(adapter);

        if (licence != null) {
            int i = 0;
            boolean found = false;
            // Linear search for the licence's state id; e.g. ids [5, 7, 9] with stateId 7 stops at
            // i=1 and selects index 1.
            while (!found && i < states.size()) {
                if (licence.getStateId() == (states.get(i).getStateId())) {
                    found = true;
                    continue;
                }
                i++;
            }
            // With no match the loop ends at i equal to the list size, so i - 1 selects the last
            // entry, e.g. index 2 for three states.
            stateSpinner.setSelection(found ? i : (i - 1));
        }

        // This handler marks states as done and hides the loading view only if the licence types
        // are already loaded.
        statesLoaded = true;
        if (licenceTypesLoaded) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onGetLicenceTypesSuccessEvent(GetLicenceTypesSuccessEvent event) {
        List<LicenceType> licenceTypes = event.getResponse().body();
        ArrayAdapter<LicenceType> adapter = new ArrayAdapter<>(getActivity(), R.layout.widget_state_item, licenceTypes);
        licenceTypeSpinner.setAdapter(adapter);
        if (licence != null) {
            int i = 0;
            boolean found = false;
            // Same search as for states, matching the licence's type id against each LicenceType
            // id; with no match the last type is selected.
            while (!found && i < licenceTypes.size()) {
                if (licence.getTypeId() == (licenceTypes.get(i).getLicenceTypeId())) {
                    found = true;
                    continue;
                }
                i++;
            }
            licenceTypeSpinner.setSelection(found ? i : (i - 1));
        }

        // Mirror of the states handler: the view is hidden only once both lists are in.
        licenceTypesLoaded = true;
        if (statesLoaded) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void addLicenceSuccessEvent(AddLicenceSuccessEvent event) {
        loadingView.setVisibility(View.GONE);
        // The form is reset only when the user confirms the success dialog, so the entered values
        // stay visible until then.
        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setMessage(R.string.successfully_added_licence)
                .setPositiveButton(R.string.label_dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetForm();
                    }
                })
                .show();
    }

    @Subscribe
    public void addLicenceFailedEvent(AddLicenceFailedEvent event) {
        loadingView.setVisibility(View.GONE);
        // DialogUtils builds the error message from the event, with
        // R.string.error_licence_add_failed as the fallback.
        DialogUtils.showErrorMessage(getActivity(), event, R.string.error_licence_add_failed);
    }

    @Subscribe
    public void onUpdateLicenceSuccessEvent(UpdateLicenceSuccessEvent event) {
        loadingView.setVisibility(View.GONE);
        DialogUtils.showMessage(getActivity(), R.string.successfully_updated_licence);
    }

    @Subscribe
    public void onUpdateLicenceFailedEvent(UpdateLicenceFailedEvent event) {
        loadingView.setVisibility(View.GONE);
        int msg;
        // Maps the HTTP status to a message: 420 to a server error, 403 to missing rights, 409 to
        // a duplicate licence, anything else to an unreachable server.
        if (event.getResponse().code() == 420) {
            msg = R.string.error_server_error;
        } else if (event.getResponse().code() == HttpURLConnection.HTTP_FORBIDDEN) {
            msg = R.string.error_incorrect_right;
        } else if (event.getResponse().code() == HttpURLConnection.HTTP_CONFLICT) {
            msg = R.string.error_duplicate_licence;
        } else {
            msg = R.string.error_cannot_reach_server;
        }
        DialogUtils.showMessage(getActivity(), msg);
    }

    @Subscribe
    public void onDeleteLicenceSuccess(DeleteLicenceSuccessEvent event) {
        loadingView.setVisibility(View.GONE);
        // Not cancelable, so the host is notified only after the user presses the positive button.
        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setMessage(R.string.successfully_deleted_licence)
                .setCancelable(false).setPositiveButton(R.string.label_dialog_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The host receives a bundle with the "LICENCE_DELETED_SUCCESS" key through
                // listener and can react to the deletion.
                Bundle bundle = new Bundle();
                bundle.putString("LICENCE_DELETED_SUCCESS",
                        "LICENCE_DELETED_SUCCESS");
                listener.onFragmentInteraction(bundle);
            }
        }).show();

    }

    /**
     * The same title resource is returned in add and edit mode.
     */
    @Override
    public int getTitleResId() {
        return R.string.add_licence_title;
    }
}
