/*
 * Holds whatever NetworkInfo it was given at construction, null included, and returns it
 * unchanged; the reference cannot be replaced later.
 */
package com.zalvivan.nmlearningcore.utils;

import android.net.NetworkInfo;

public class NetworkStatus {

    private final NetworkInfo networkInfo;

    public NetworkStatus(NetworkInfo activeNetInfo) {
        this.networkInfo = activeNetInfo;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }
}
