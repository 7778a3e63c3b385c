/*
 * Stand-in for Google Play services' security provider installer (play-services-basement), which is
 * not served here. With Play services installed the platform's provider is taken as up to date;
 * without it the install fails with SERVICE_MISSING. The listener hears on the main thread.
 */
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class ProviderInstaller {
    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }

    public static void installIfNeededAsync(Context context, ProviderInstallListener listener) {
        final boolean available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (available) listener.onProviderInstalled();
            else listener.onProviderInstallFailed(ConnectionResult.SERVICE_MISSING, null);
        });
    }
}
