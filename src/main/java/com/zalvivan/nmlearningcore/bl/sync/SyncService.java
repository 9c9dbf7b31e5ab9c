/*
 * Android service that exposes the sync adapter. onCreate builds one SyncAdapter under a static
 * lock and keeps it in a static field, and onBind returns its binder.
 */
package com.zalvivan.nmlearningcore.bl.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
	private static final Object lock = new Object();

	private static SyncAdapter syncAdapter = null;

	@Override
	public void onCreate() {
		synchronized (lock) {
			if (syncAdapter == null) {
			    syncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
