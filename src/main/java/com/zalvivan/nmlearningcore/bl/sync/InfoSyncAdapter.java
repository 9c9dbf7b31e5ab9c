/*
 * Runs as an Android sync adapter that pulls four pieces of static app content (FAQ, terms,
 * privacy policy, about) from MiscManager and stores each one through InfoStore. The four requests
 * run one after another in a fixed order inside a single try block, and each is saved only if its
 * response reports success. After the last request, the app preferences are marked as info-synced.
 * An IOException from any request ends the run early, which skips the later requests and the
 * synced flag, and it is counted in the SyncResult stats for the sync framework.
 */
package com.zalvivan.nmlearningcore.bl.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import retrofit2.Response;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.bl.logic.MiscManager;
import com.zalvivan.nmlearningcore.bl.manager.InfoStore;
import com.zalvivan.nmlearningcore.bo.AboutContent;
import com.zalvivan.nmlearningcore.bo.FaqContent;
import com.zalvivan.nmlearningcore.bo.PrivacyContent;
import com.zalvivan.nmlearningcore.bo.TermsContent;

import java.io.IOException;

public class InfoSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String LOG_TAG = InfoSyncAdapter.class.getSimpleName();

    /**
     * Delegates with allowParallelSyncs set to false, so the framework is not allowed to run syncs
     * of this adapter in parallel.
     */
    public InfoSyncAdapter(Context context, boolean autoInitialize) {
        this(context, autoInitialize, false);
    }

    public InfoSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    /**
     * Each response is saved only when its isSuccessful() check passes. One that fails is skipped, and the
     * rest still run.
     */
    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        Log.i(LOG_TAG, "Info sync started");
        MiscManager otherServicesManager = MiscManager.getInstance();
        InfoStore infoManager = InfoStore.getInstance();
        try {
            // A request that throws IOException jumps straight to the catch block, so any requests
            // after it are not made in this run.
            Response<FaqContent> responseFaq = otherServicesManager.requestFaq();

            if(responseFaq.isSuccessful()) {
                infoManager.saveFaq(responseFaq.body());
                Log.i(LOG_TAG, "Faq synced");
            }

            Response<TermsContent> responseTerms = otherServicesManager.requestTerms();
            if(responseTerms.isSuccessful()) {
                infoManager.saveTerms(responseTerms.body());
                Log.i(LOG_TAG, "Terms synced");
            }

            Response<PrivacyContent> responsePrivacy = otherServicesManager.requestPrivacyPolicy();
            if(responsePrivacy.isSuccessful()) {
                infoManager.savePrivacy(responsePrivacy.body());
                Log.i(LOG_TAG, "Privacy synced");
            }

            Response<AboutContent> responseAbout = otherServicesManager.requestAbout();
            if(responseAbout.isSuccessful()) {
                infoManager.saveAbout(responseAbout.body());
                Log.i(LOG_TAG, "About synced");
            }

            // Reached only after all four requests returned without an IOException, even if some
            // responses were unsuccessful and nothing was saved for them.
            AppPreferences.getInstance(getContext()).setInfoSynced();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error while syncing info", e);
            // Counting the IOException here makes the framework see the run as a soft error rather
            // than a success.
            syncResult.stats.numIoExceptions++;
        }
        Log.i(LOG_TAG, "Info sync finished");
    }
}
