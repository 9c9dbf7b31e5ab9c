/*
 * Shows the terms and conditions as HTML in a web view and reports acceptance to the host. When
 * the network is up, the view requests the terms and the answer arrives as an event on the
 * fragment's event bus; on success the terms are stored in the local cache and shown, on failure
 * an error dialog is shown. Offline, the cached terms are shown straight away. Either way the
 * loading overlay, which swallows touches, is hidden once the outcome is settled.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.MiscManager;
import com.zalvivan.nmlearningcore.bl.manager.InfoStore;
import com.zalvivan.nmlearningcore.bo.TermsContent;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.zalvivan.nmlearningcore.utils.NetworkUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.GetTermsFailedEvent;
import com.ralrelin.medicredits.callbacks.GetTermsSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

public class TermsAndConditionsFragment extends BaseFragment {

    private final MiscManager service = MiscManager.getInstance();
    private InfoStore termsCache = InfoStore.getInstance();
    private Button acceptButton;
    private View loadingView;
    private WebView webViewTerms;

    public TermsAndConditionsFragment() {
    }

    public static TermsAndConditionsFragment newInstance() {
        return new TermsAndConditionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        webViewTerms = (WebView) root.findViewById(R.id.textTerms);
        acceptButton = (Button) root.findViewById(R.id.button_accept);
        loadingView = root.findViewById(R.id.loadingView);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The host learns of acceptance only through this key; the bundle carries no other
                // data.
                b.putBoolean("TermsAndConditionsFragment#OK_PRESSED_INTERACTION", true);
                listener.onFragmentInteraction(b);
            }
        });

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            service.fetchTerms(new ResponseCallback(getEventBus(), GetTermsSuccessEvent.class, GetTermsFailedEvent.class));
        } else {
            // Offline path: no request is made, so the overlay is hidden here rather than by an
            // event, and an empty cache leaves the web view blank.
            showTerms(termsCache.getTerms());
        }

        loadingView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; //blocking touch event while loading screen visible
            }
        });
        return root;
    }

    @Subscribe
    public void getTermsSuccess(GetTermsSuccessEvent event) {
        final TermsContent terms = event.getResponse().body();
        // Saved before display so a later offline visit shows this copy.
        termsCache.saveTerms(terms);
        showTerms(terms);
    }

    private void showTerms(TermsContent terms) {
        // A null body or cache entry skips loading but still hides the overlay, leaving a blank
        // page.
        if (terms != null) {
            webViewTerms.loadDataWithBaseURL("", terms.getResult(), "text/html", "UTF-8", "");
        }
        loadingView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onGetTermsFailed(GetTermsFailedEvent event) {
        // The overlay is hidden after the dialog so the screen does not stay locked on failure.
        DialogUtils.showErrorMessage(getContext(), event, R.string.error_terms);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public int getTitleResId() {
        return R.string.terms_and_conditions;
    }
}
