/*
 * Receives connectivity broadcasts and republishes each one as a NetworkStatus on the default
 * EventBus, so subscribers learn of network changes without registering a receiver of their own.
 */
package com.zalvivan.nmlearningcore.bl.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalvivan.nmlearningcore.utils.NetworkStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the active network as a NetworkStatus event on every connectivity change.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, and that null goes into the
        // NetworkStatus as is.
        EventBus.getDefault().post(new NetworkStatus(connectivityManager.getActiveNetworkInfo()));
    }
}
