/*
 * Base activity that keeps a full wake lock on listed devices and watches connectivity while
 * resumed. It registers on the default EventBus in onResume and unregisters in onPause. A network
 * receiver is added half a second after resuming and removed on pause. requestWakeLockPermission
 * checks the device list and the WAKE_LOCK permission before acquiring. The lock is released on
 * destroy or when the permission is denied.
 */
package com.zalvivan.nmlearningcore.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.zalvivan.nmlearningcore.R;
import com.zalvivan.nmlearningcore.bl.logic.NetworkChangeReceiver;
import com.zalvivan.nmlearningcore.utils.DialogUtils;

/**
 * Silences the lint check for activities missing from the manifest; BillingActivity extends this
 * class.
 */
@SuppressLint("Registered")
public class WakeLockActivity extends AppCompatActivity {

	private static final int REQUEST_PERMISSION_CODE_WAKE_LOCK = 7564;

	private PowerManager.WakeLock wakeLock;
	private NetworkChangeReceiver networkReceiver;
	/**
	 * Bound to the main looper so the delayed registration runs on the UI thread and onPause can
	 * cancel it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onResume() {
		super.onResume();
		getEventBus().register(this);
		// The network receiver is registered half a second later, and only if the activity is not
		// finishing or paused by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					IntentFilter intentFilter = new IntentFilter();
					intentFilter
							.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					networkReceiver = new NetworkChangeReceiver();
					registerReceiver(networkReceiver, intentFilter);
				}
			}
		}, 500);

	}

	@Override
	protected void onPause() {
		super.onPause();
		getEventBus().unregister(this);
		// Drops a registration still pending from onResume, so no receiver gets registered while
		// paused.
		handler.removeCallbacksAndMessages(null);
		// Null when the pause comes within the 500 ms delay. Clearing it stops a later pause from
		// unregistering again, which unregisterReceiver rejects with IllegalArgumentException.
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

	protected EventBus getEventBus() {
		return EventBus.getDefault();
	}

	@Subscribe
	@SuppressWarnings("unused")
	public void dummySubscriber(Void dummy) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
	}

	protected void requestWakeLockPermission() {
		String[] wakeLockDevices = getResources().getStringArray(
				R.array.wake_lock_devices);
		// Devices whose Build.DEVICE is not in the wake_lock_devices array are left alone.
		// Otherwise the permission is requested, after a rationale dialog when the system asks for
		// one, and the grant arrives in onRequestPermissionsResult.
		if (Arrays.asList(wakeLockDevices).contains(Build.DEVICE)) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WAKE_LOCK)) {
					DialogUtils.showMessage(this,
							R.string.wake_lock_permission_rationale,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityCompat.requestPermissions(WakeLockActivity.this,
											new String[] { android.Manifest.permission.WAKE_LOCK },
											REQUEST_PERMISSION_CODE_WAKE_LOCK);
								}
							});
				} else {
					ActivityCompat.requestPermissions(this,
							new String[] { android.Manifest.permission.WAKE_LOCK },
							REQUEST_PERMISSION_CODE_WAKE_LOCK);
				}
			} else {
				acquireWakeLock();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case REQUEST_PERMISSION_CODE_WAKE_LOCK: {
			// An empty grantResults, as when the request is cancelled, and a denial both release
			// any held lock.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				acquireWakeLock();
			} else {
				releaseWakeLock();
			}
		}

		}
	}

	protected void acquireWakeLock() {
		// A new lock is made only when none is held, so repeated calls don't stack acquisitions.
		// acquire() has no timeout, so the lock stays held until releaseWakeLock.
		if (wakeLock == null || !wakeLock.isHeld()) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (powerManager != null) {
				wakeLock = powerManager
						.newWakeLock(
								PowerManager.FULL_WAKE_LOCK,
								"NmlearningSolution::WakelockTag");
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		// The isHeld check matters because PowerManager throws when a lock that is not held is
		// released, e.g. on destroy without a prior grant.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
