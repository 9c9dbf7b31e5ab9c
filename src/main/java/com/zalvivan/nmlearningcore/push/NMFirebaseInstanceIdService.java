/*
 * When the Firebase instance ID token refreshes, fetches the current user through AuthManager, but
 * only when a stored auth token is present. The result goes to a plain ResponseCallback.
 */
package com.zalvivan.nmlearningcore.push;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.AuthManager;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class NMFirebaseInstanceIdService extends FirebaseInstanceIdService {
	private final AuthManager authManager = AuthManager.getInstance();

	public NMFirebaseInstanceIdService() {
	}

	@Override
	public void onTokenRefresh() {
		if (AppPreferences.getInstance(this).hasAuthToken()) {
			authManager.fetchCurrentUser(new ResponseCallback());
		}

	}
}
