/*
 * Shows FAQ HTML in a WebView, fetching fresh content from the server when a network is available
 * and falling back to the cached copy otherwise. The fetch result comes back as a success or
 * failure event through the fragment's event bus; the success handler caches the body before
 * displaying it. The accept button reports a bundle carrying an OK-pressed flag to the fragment's
 * listener.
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
import com.zalvivan.nmlearningcore.bo.FaqContent;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.zalvivan.nmlearningcore.utils.NetworkUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.GetFaqFailedEvent;
import com.ralrelin.medicredits.callbacks.GetFaqSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

public class FaqFragment extends BaseFragment {

    /**
     * Both are shared singletons, so the FAQ saved here is what any later offline open of this
     * screen reads back.
     */
    private final MiscManager dataManager = MiscManager.getInstance();
    private final InfoStore faqCache = InfoStore.getInstance();

    private WebView webView;
    private Button acceptButton;
    private View loadingView;

    public static FaqFragment newInstance() {
        return new FaqFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);

        webView = (WebView) rootView.findViewById(R.id.webViewTextFaq);
        acceptButton = (Button) rootView.findViewById(R.id.button_accept);
        loadingView = rootView.findViewById(R.id.loadingView);
        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The receiving listener must check this exact key string to recognise the accept
                // press.
                args.putBoolean("FaqFragment#OK_PRESSED_INTERACTION", true);
                listener.onFragmentInteraction(args);
            }
        });

        // Online, display waits for a bus event; offline, the cached FAQ is shown at once, before
        // the view is even returned.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            dataManager.fetchFaq(new ResponseCallback(getEventBus(), GetFaqSuccessEvent.class, GetFaqFailedEvent.class));
        } else {
            showFaq(faqCache.getFaq());
        }

        return rootView;

    }

    /**
     * Null content leaves the WebView blank, but the loading view is still hidden, so an empty
     * cache ends the spinner too.
     */
    private void showFaq(FaqContent faqContent) {

        if (faqContent != null) {
            // The body is passed as an HTML string with empty base and history URLs.
            webView.loadDataWithBaseURL("", faqContent.getResult(), "text/html", "UTF-8", "");
        }

        loadingView.setVisibility(View.GONE);

    }

    @Override
    public int getTitleResId() {
        return R.string.title_faq;
    }

    @Subscribe
    public void onGetFaqSuccess(GetFaqSuccessEvent event) {
        // Save to cache
        FaqContent faqContent = event.getResponse().body();
        // Saved before display so the next offline visit shows this same content.
        faqCache.saveFaq(faqContent);

        // Display
        showFaq(faqContent);
    }

    @Subscribe
    public void onGetFaqFailed(GetFaqFailedEvent event) {
        DialogUtils.showErrorMessage(getActivity(), event, R.string.error_faq);
    }

}
