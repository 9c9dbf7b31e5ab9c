/*
 * Boots the application under Robolectric and checks in one test what its start-up leaves behind:
 * a REST client that reaches the test server, an open database, and one sync account with both
 * authorities syncable and an info sync requested.
 */
package com.ralrelin.medicredits;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;

import com.zalvivan.nmlearningcore.backend.database.DatabaseConnector;
import com.zalvivan.nmlearningcore.bl.auth.AuthHelper;
import com.zalvivan.nmlearningcore.bl.logic.ApiManager;
import com.zalvivan.nmlearningcore.bo.AboutContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app as Robolectric starts it: the manifest's Application runs onCreate before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void onCreateWiresClientDatabaseAndFirstInfoSync() throws Exception {
        MediCreditsApplication app = (MediCreditsApplication) RuntimeEnvironment.getApplication();
        // The server is obtained before the first request is made.
        TestServer.get();

        // ApiManager talks to rest_api_url through the client with the app's interceptors
        Response<AboutContent> about = ApiManager.getInstance().getMiscApi().getAbout().execute();
        // execute() runs the call on this thread, so its response can be checked directly.
        assertTrue(about.isSuccessful());
        assertNotNull(about.body().getResult());

        // the database exists with its tables
        assertTrue(DatabaseConnector.getInstance().getReadableDatabase().isOpen());

        // first run: the sync account is prepared and an info sync is asked for
        Account[] accounts = AccountManager.get(app).getAccountsByType(AuthHelper.ACCOUNT_TYPE);
        // Exactly one account must exist, since the lines below read accounts[0].
        assertEquals(1, accounts.length);
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], AuthHelper.DATA_AUTHORITY));
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], AuthHelper.INFO_AUTHORITY));
        // Counts the sync requests recorded by Robolectric's shadow; one means start-up asked for
        // exactly one info sync.
        assertEquals(1, ShadowContentResolver.getStatus(accounts[0], AuthHelper.INFO_AUTHORITY).syncRequests);
    }
}
