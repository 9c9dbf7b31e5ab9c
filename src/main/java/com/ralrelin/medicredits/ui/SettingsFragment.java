/*
 * Builds the settings screen around three server-held notification flags, one local preference and
 * a logout button. On creation it binds the checkboxes and asks the server for the flags, while
 * the Wi-Fi-only box reads and writes the local preference straight away. Each server call carries
 * a ResponseCallback that posts a success or failure event class to the fragment's event bus, and
 * the @Subscribe handlers below pick those events up to hide the loading overlay and update the
 * screen. Saving sends all three box states together. Logging out ends in the same local sign-out
 * after either answer and then tells the host through the listener.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.AuthManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bo.NotificationSettings;
import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.SaveSettingsFailedEvent;
import com.ralrelin.medicredits.callbacks.LogoutFailedEvent;
import com.ralrelin.medicredits.callbacks.SaveSettingsSuccessEvent;
import com.ralrelin.medicredits.callbacks.LogoutSuccessEvent;
import com.ralrelin.medicredits.callbacks.ErrorCallbackNotificationSettings;
import com.ralrelin.medicredits.callbacks.ResponseCallbackNotificationSettings;

import org.greenrobot.eventbus.Subscribe;

/**
 * Home's settings tab: the server's notification settings, Wi-Fi-only downloads (kept on the
 * device) and log out, which the host answers on "SettingsFragment#LOGOUT_CLICKED".
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Shared gateway instance. The initial fetch and the save both go through it.
     */
    private final ServerGateway settingsService = ServerGateway.getInstance();
    private CheckBox systemCheckBox;
    private CheckBox promoCheckBox;
    private CheckBox emailCheckBox;
    private TextView errorMessage;
    private View loadingView;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        systemCheckBox = (CheckBox) view.findViewById(R.id.checkBoxSystem);
        promoCheckBox = (CheckBox) view.findViewById(R.id.checkBoxPromo);
        emailCheckBox = (CheckBox) view.findViewById(R.id.checkBoxEmail);
        errorMessage = (TextView) view.findViewById(R.id.textErrorMessage);
        loadingView = view.findViewById(R.id.loadingView);

        CheckBox wifiOnlyCheckBox = (CheckBox) view.findViewById(R.id.checkBoxWifiOnly);
        // Read once while the view is built. The listener is attached afterwards, so this first
        // setChecked does not write the preference back.
        wifiOnlyCheckBox.setChecked(AppPreferences.getInstance(getActivity()).isWifiOnlyDownload());
        wifiOnlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on every toggle, without the save button and without any server call.
                AppPreferences.getInstance(getActivity()).setWifiOnlyDownload(isChecked);
            }
        });

        view.findViewById(R.id.buttonSaveSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the success or failure handler for this request hides the overlay again.
                loadingView.setVisibility(View.VISIBLE);
                // Sends the current state of all three boxes, including any the user did not
                // touch.
                settingsService.updateSettings(new NotificationSettings(systemCheckBox.isChecked(),
                                promoCheckBox.isChecked(), emailCheckBox.isChecked()),
                        new ResponseCallback<>(getEventBus(), SaveSettingsSuccessEvent.class, SaveSettingsFailedEvent.class));
            }
        });

        view.findViewById(R.id.buttonLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is dropped on the server first, while the request still carries
                // its token; the device signs out whatever the answer.
                loadingView.setVisibility(View.VISIBLE);
                AuthManager.getInstance().logout(getActivity(),
                        new ResponseCallback<>(getEventBus(), LogoutSuccessEvent.class, LogoutFailedEvent.class));
            }
        });

        // Fired on every view creation. The overlay is not made visible for this fetch, but both
        // of its handlers set it to GONE.
        settingsService.fetchSettings(new ResponseCallback<>(getEventBus(),
                ResponseCallbackNotificationSettings.class, ErrorCallbackNotificationSettings.class));
        return view;
    }

    @Subscribe
    public void onSettingsLoaded(ResponseCallbackNotificationSettings event) {
        loadingView.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
        // The three flags of the response body overwrite the boxes, including any change the user
        // made before the answer arrived.
        NotificationSettings settings = event.getResponse().body();
        systemCheckBox.setChecked(settings.isSystem());
        promoCheckBox.setChecked(settings.isPromo());
        emailCheckBox.setChecked(settings.isEmail());
    }

    @Subscribe
    public void onSettingsLoadFailed(ErrorCallbackNotificationSettings event) {
        loadingView.setVisibility(View.GONE);
        // The message stays visible until a later successful load hides it.
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(R.string.error_settings_load);
    }

    @Subscribe
    public void onSettingsSaved(SaveSettingsSuccessEvent event) {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(getActivity(), R.string.settings_saved, Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onSettingsSaveFailed(SaveSettingsFailedEvent event) {
        loadingView.setVisibility(View.GONE);
        // DialogUtils receives the failure event itself together with this screen's own message
        // resource.
        DialogUtils.showErrorMessage(getActivity(), event, R.string.error_settings_save);
    }

    @Subscribe
    public void onLoggedOut(LogoutSuccessEvent event) {
        logoutLocally();
    }

    /**
     * Handled the same way as success, so a failed server logout still ends in the local sign-out.
     */
    @Subscribe
    public void onLogoutFailed(LogoutFailedEvent event) {
        logoutLocally();
    }

    private void logoutLocally() {
        // Runs before the host is told, so AppPreferences.logout has already finished when the
        // host reacts.
        AppPreferences.getInstance(getActivity()).logout();
        Bundle bundle = new Bundle();
        bundle.putBoolean("SettingsFragment#LOGOUT_CLICKED", true);
        // listener is inherited from BaseFragment. The host checks for this key with the value
        // true.
        listener.onFragmentInteraction(bundle);
    }

    @Override
    public int getTitleResId() {
        return R.string.title_settings;
    }
}
