/*
 * Shows the privacy policy as HTML in a WebView and reports the accept button to the fragment
 * listener. When the network is up, the policy is fetched and the success handler caches it in
 * InfoStore before showing it; offline, the cached copy is shown instead. The loading indicator is
 * hidden once either path finishes.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.MiscManager;
import com.zalvivan.nmlearningcore.bl.manager.InfoStore;
import com.zalvivan.nmlearningcore.bo.PrivacyContent;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.zalvivan.nmlearningcore.utils.NetworkUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.GetPrivacyFailedEvent;
import com.ralrelin.medicredits.callbacks.GetPrivacySuccessEvent;

import org.greenrobot.eventbus.Subscribe;

public class PrivacyFragment extends BaseFragment {

    private final MiscManager privacyService = MiscManager.getInstance();
    private final InfoStore privacyStore = InfoStore.getInstance();
    private WebView privacyWebView;
    private View loadingIndicator;
    private Button acceptButton;

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        privacyWebView = (WebView) view.findViewById(R.id.webViewTextPrivacy);
        acceptButton = (Button) view.findViewById(R.id.button_accept);
        loadingIndicator = view.findViewById(R.id.loadingView);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The listener tells this interaction apart by the
                // PrivacyFragment#OK_PRESSED_INTERACTION key.
                bundle.putBoolean("PrivacyFragment#OK_PRESSED_INTERACTION", true);
                listener.onFragmentInteraction(bundle);
            }
        });

        // Only this creation-time check chooses between a fetch and the cache; the result arrives
        // in the @Subscribe handlers below.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            privacyService.fetchPrivacyPolicy(new ResponseCallback<>(getEventBus(), GetPrivacySuccessEvent.class,
                    GetPrivacyFailedEvent.class));
        } else {
            showPrivacy(privacyStore.getPrivacy());
        }
        return view;
    }

    /**
     * A null policy, such as when nothing is cached yet, leaves the WebView empty but still hides
     * the loading indicator.
     */
    private void showPrivacy(PrivacyContent privacy) {
        if (privacy != null) {
            // The policy body is loaded as UTF-8 HTML with empty base and history URLs.
            privacyWebView.loadDataWithBaseURL("", privacy.getResult(), "text/html",
                    "UTF-8", "");
        }
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public int getTitleResId() {
        return R.string.privacy_title;
    }

    @Subscribe
    public void onGetPrivacySuccess(GetPrivacySuccessEvent event) {
        PrivacyContent privacy = event.getResponse().body();
        // Caching before showing gives the offline path the most recently fetched policy.
        privacyStore.savePrivacy(privacy);
        showPrivacy(privacy);
    }

    /**
     * Only hides the indicator here; the WebView keeps whatever it held, which is nothing on first
     * load.
     */
    @Subscribe
    public void onGetPrivacyFailed(GetPrivacyFailedEvent event) {
        DialogUtils.showErrorMessage(getActivity(), event, R.string.error_privacy);
        loadingIndicator.setVisibility(View.GONE);
    }
}
