/*
 * Answers two questions about the device through the context it is given: whether a network is up,
 * and how tall the screen is.
 */
package com.altero.pugpigbolt.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device the app runs on: connectivity and screen.
 */
public class Device {
    private final Context context;

    public Device(Context context) {
        this.context = context;
    }

    /**
     * True only when there is an active network and it reports itself connected; with no active
     * network the result is false.
     */
    public boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Height in raw pixels, not density-independent units.
     */
    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
