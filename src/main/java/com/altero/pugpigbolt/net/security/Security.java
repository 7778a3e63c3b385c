package com.altero.pugpigbolt.net.security;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.android.AppBroadcastReceiver;

/**
 * Tells the app that the Play services security (TLS provider) check has ended.
 */
public class Security {
    private final Context context;

    public Security(Context context) {
        this.context = context;
    }

    public void sendSecurityCheckedBroadcast() {
        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(context), AppBroadcastReceiver.Action.SecurityChecked, null);
    }
}
