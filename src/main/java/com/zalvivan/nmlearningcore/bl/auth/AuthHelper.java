/*
 * Combines an account authenticator with static helpers that start syncs. Every sync request first
 * calls prepare, which adds the app's single account if it is missing and, only on that first add,
 * marks both authorities syncable and auto-syncing. requestSync and sync then ask ContentResolver
 * for an immediate sync of one authority, with the caller's extras plus the manual and expedited
 * flags. onManualLogin loads the user preferences before it requests the data sync. The
 * authenticator methods either return null or throw, so AccountManager can neither edit the
 * account nor get tokens for it.
 */
package com.zalvivan.nmlearningcore.bl.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.zalvivan.nmlearningcore.local.AppPreferences;

/**
 * The sync account of the app: the authenticator behind AuthenticatorService, and the requests
 * that start the data sync (SyncAdapter) and the info sync (InfoSyncAdapter). The account type
 * and the two authorities match res/xml and the manifest.
 */
public class AuthHelper extends AbstractAccountAuthenticator {

    public static final String ACCOUNT_TYPE = "com.ralrelin.medicredits.account";

    public static final String ACCOUNT_NAME = "MediCredits";

    public static final String DATA_AUTHORITY = "com.ralrelin.medicredits.data";

    public static final String INFO_AUTHORITY = "com.ralrelin.medicredits.info";

    public AuthHelper(Context context) {
        super(context);
    }

    /**
     * Creates the sync account on first use and makes both authorities syncable.
     */
    public static Account prepare(Context context) {
        Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
        // addAccountExplicitly returns false when the account already exists, so this setup runs
        // once per account. The same Account is returned either way, because accounts are matched
        // by name and type.
        if (AccountManager.get(context).addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, DATA_AUTHORITY, 1);
            ContentResolver.setIsSyncable(account, INFO_AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, DATA_AUTHORITY, true);
            ContentResolver.setSyncAutomatically(account, INFO_AUTHORITY, true);
        }
        return account;
    }

    /**
     * Asks for an info sync now.
     */
    public static void sync(Context context) {
        // A fresh Bundle each time, so these flags never reach another request's extras.
        ContentResolver.requestSync(prepare(context), INFO_AUTHORITY, manual(new Bundle()));
    }

    /**
     * After a sign-in with a password: opens the user's preferences and asks for a data sync.
     */
    public static void onManualLogin(Context context) {
        // The preferences are loaded before the sync is requested.
        AppPreferences.getInstance(context).loadUserPrefs(context);
        requestSync(context, new Bundle());
    }

    /**
     * Asks for a data sync now; the extras reach SyncAdapter.onPerformSync.
     */
    public static void requestSync(Context context, Bundle extras) {
        ContentResolver.requestSync(prepare(context), DATA_AUTHORITY, manual(extras));
    }

    private static Bundle manual(Bundle extras) {
        // Writes into the caller's bundle itself, not a copy, so requestSync's caller gets its
        // bundle back with both flags set.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // In the platform's terms, a manual sync ignores the sync settings and backoff, and an
        // expedited sync is scheduled ahead of others.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        return extras;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // This method and the token methods throw, so only the calls that return null complete.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // Returning null leaves AccountManager with nothing to show, so the account comes from
        // prepare instead.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        throw new UnsupportedOperationException();
    }
}
