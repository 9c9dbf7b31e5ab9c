package com.ralrelin.medicredits.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.MiscManager;
import com.zalvivan.nmlearningcore.bl.manager.InfoStore;
import com.zalvivan.nmlearningcore.bo.AboutContent;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.ConnectivityUtils;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.GetAboutFailedEvent;
import com.ralrelin.medicredits.callbacks.GetAboutSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment is responsible for handling and displaying information about the application
 */
public class AboutUsFragment extends BaseFragment {

    // Logic
    private final MiscManager repository = MiscManager.getInstance();
    /**
     * This is the offline fallback for the about content, overwritten by every successful fetch.
     */
    private final InfoStore aboutCache = InfoStore.getInstance();

    // View items
    private WebView webView;
    private Button contactUsButton;
    private Button reportProblemButton;
    private TextView termsView;
    private TextView privacyView;
    private View loadingView;

    // Creates a new instance of this fragment
    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    // View is created and views are being initialised
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);

        // Set action bar
        final ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            // With replace, Back recreates this view, so setting the title here restores it after
            // a child screen changed it.
            supportActionBar.setTitle(getTitleResId());
        }

        webView = (WebView) view.findViewById(R.id.webViewTextInfoContact);
        contactUsButton = (Button) view.findViewById(R.id.buttonContactUs);
        reportProblemButton = (Button) view.findViewById(R.id.buttonReportProblem);
        termsView = (TextView) view.findViewById(R.id.textViewTerms);
        privacyView = (TextView) view.findViewById(R.id.textViewPrivacy);
        loadingView = view.findViewById(R.id.loadingView);

        // Set underlined format
        privacyView.setPaintFlags(privacyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsView.setPaintFlags(termsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Set clickable text views for terms and condition and privacy
        termsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsAndConditionsFragment fragment = TermsAndConditionsFragment.newInstance();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replace plus an unnamed back stack entry lets Back return to this screen.
                transaction.replace(R.id.container, fragment).addToBackStack((String) null).commit();

                // get action bar
                final ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setTitle(fragment.getTitleResId());
                }
            }
        });

        privacyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyFragment fragment = PrivacyFragment.newInstance();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment).addToBackStack((String) null).commit();

                // get action bar
                final ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setTitle(fragment.getTitleResId());
                }
            }
        });

        // Set clickable button for contact us
        contactUsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // when button is clicked, contact us fragment will be displayed.
                ContactUsFragment fragment = ContactUsFragment.newInstance();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment).addToBackStack((String) null).commit();
                final ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setTitle(fragment.getTitleResId());
                }
            }
        });

        // Set clickable button
        reportProblemButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // when button is clicked, report a problem fragment will be displayed.
                ReportProblemFragment fragment = ReportProblemFragment.newInstance();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment).addToBackStack((String) null).commit();
                final ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setTitle(fragment.getTitleResId());
                }

            }
        });

        // Online, the content arrives later as a GetAboutSuccessEvent or GetAboutFailedEvent.
        // Offline, the cached copy is shown at once. The loader is hidden on every path.
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            repository.fetchAbout(new ResponseCallback(getEventBus(),
                    GetAboutSuccessEvent.class, GetAboutFailedEvent.class));
        } else {
            displayAbout(aboutCache.getAbout());
        }
        // fragment has menu options
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Display informations about the application
     */
    private void displayAbout(AboutContent about) {
        // A null content, such as an empty cache when offline, leaves the web view blank. The
        // loader is still hidden, so the screen does not stay on the spinner.
        if (about != null) {
            webView.loadDataWithBaseURL("", about.getResult(), "text/html", "UTF-8", "");
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_faq, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_faq:
                FaqFragment fragment = FaqFragment.newInstance();
                // This follows the same pattern as the links above: replace, back stack, then the
                // target's title.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack((String) null).commit();
                final ActionBar supportActionBar = ((AppCompatActivity) getActivity())
                        .getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setTitle(fragment.getTitleResId());
                }
                result = true;
                break;
            default:
                // Items other than the FAQ action are left to the superclass.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Get the string resource of the toolbar title
     */
    @Override
    public int getTitleResId() {
        return R.string.info_contact_us;
    }

    /**
     * Response callback for newer about us information
     */
    @Subscribe
    public void getAboutSuccess(GetAboutSuccessEvent event) {
        // The response is cached before it is displayed, so the next offline visit shows this
        // newest copy.
        final AboutContent aboutContent = event.getResponse().body();
        aboutCache.saveAbout(aboutContent);
        displayAbout(aboutContent);
    }

    /**
     * Error callback for newer about us information
     */
    @Subscribe
    public void onGetAboutFailed(GetAboutFailedEvent event) {
        DialogUtils.showErrorMessage(getActivity(), event, R.string.error_about);
        // On failure only the dialog appears and the loader is hidden. The web view keeps what it
        // had, which is nothing when the screen was opened online.
        loadingView.setVisibility(View.GONE);
    }

}
