/*
 * Android service that builds one AuthHelper in onCreate and returns its binder to each client
 * that binds.
 */
package com.zalvivan.nmlearningcore.bl.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

	private AuthHelper authenticator;

	@Override
	public void onCreate() {
		authenticator = new AuthHelper(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
