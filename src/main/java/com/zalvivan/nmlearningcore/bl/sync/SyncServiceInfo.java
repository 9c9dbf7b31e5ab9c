/*
 * Android service that builds one InfoSyncAdapter under a static lock, keeps it in a static field,
 * and returns its binder on each bind.
 */
package com.zalvivan.nmlearningcore.bl.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncServiceInfo extends Service {
	private static final Object lock = new Object();

	private static InfoSyncAdapter syncAdapter = null;

	@Override
	public void onCreate() {
		synchronized (lock) {
			if (syncAdapter == null) {
			    syncAdapter = new InfoSyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
