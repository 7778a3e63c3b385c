package com.altero.pugpigbolt.ui.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.altero.pugpigbolt.App;

import java.util.List;

/**
 * Base class to help with Google Play Services TLS check.
 *
 * 1. onCreate - check the security of the system
 * 2. onPostResume - allows resuming after launching a Google Play Services popup dialog to prompt user to
 *                   update Play Services
 * 3. If after one retry the install is still failing then call App.getSecurity().sendSecurityCheckedBroadcast()
 *    to send messages to App to update TLS mode for the App.
 */
public abstract class GooglePlayServicesUpdateBaseActivity extends AppCompatActivity implements ProviderInstaller.ProviderInstallListener {
    /**
     * ERROR_DIALOG_REQUEST_CODE ties the Play Services error dialog to its result in
     * onActivityResult.
     */
    private static final int ERROR_DIALOG_REQUEST_CODE = 1;
    /**
     * Static, so the check runs at most once per process across every subclass activity. It is set
     * only once a result is final: installed, or a status that a retry cannot change.
     */
    private static boolean providerChecked = false;

    /**
     * Three states: null before the error dialog first returns, true when a retry is due in
     * onPostResume, and false once that retry has started.
     */
    private Boolean mRetryProviderInstall = null; //null means we haven't had the first attempt yet

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!providerChecked) {
            // Only SUCCESS leads to an install attempt. The update-required and updating statuses
            // leave providerChecked false, so the next activity's onCreate checks again.
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            boolean needsInstall = false;

            switch (resultCode) {
                case ConnectionResult.SUCCESS:
                    needsInstall = true;
                    App.getLog().i("Google Play services SUCCESS (is available and up to date)");
                    break;

                case ConnectionResult.SERVICE_MISSING:
                    providerChecked = true;
                    App.getLog().i("Google Play services SERVICE_MISSING");
                    break;

                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    App.getLog().i("Google Play services SERVICE_VERSION_UPDATE_REQUIRED");
                    break;

                case ConnectionResult.SERVICE_UPDATING:
                    App.getLog().i("Google Play services SERVICE_UPDATING");
                    break;

                case ConnectionResult.SERVICE_DISABLED:
                    providerChecked = true;
                    App.getLog().i("Google Play services SERVICE_DISABLED");
                    break;

                case ConnectionResult.SERVICE_INVALID:
                    providerChecked = true;
                    App.getLog().i("Google Play services SERVICE_INVALID");
                    break;

                default:
                    providerChecked = true;
                    App.getLog().i("Google Play services ???" + resultCode);
                    break;
            }

            if (needsInstall) {
                ProviderInstaller.installIfNeededAsync(this, this);
            } else {
                // Statuses other than SUCCESS still send the security broadcast, so listeners are
                // not left waiting for an install that never starts.
                onProviderInstallerNotAvailable();
            }
        }
    }

    /**
     * Called when the security provider has been installed or is already up to date.
     */
    @Override
    public void onProviderInstalled() {
        App.getLog().i("Google Play services updated and security provider installed.");
        App.getSecurity().sendSecurityCheckedBroadcast();
        providerChecked = true;
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        if (availability.isUserResolvableError(errorCode)) {
            // Recoverable error. Show a dialog prompting the user to
            // install/update/enable Google Play services.
            availability.showErrorDialogFragment(this, errorCode, ERROR_DIALOG_REQUEST_CODE, dialog -> {
                // The user chose not to update - send the security broadcast anyway
                onProviderInstallerNotAvailable();
            });
        } else {
            // Unrecoverable error.
            onProviderInstallerNotAvailable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first result from the error dialog schedules one retry. A second result means the
        // retry also failed, so the broadcast is sent instead of looping again.
        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            // After showing the user the unavailable dialog, try again to see if it works or not
            if (mRetryProviderInstall == null) {
                mRetryProviderInstall = true;
            } else {
                App.getLog().i("Google Play services not updated and security provider could not be installed. Need to use DeprecatedTLSSocketFactory.");
                onProviderInstallerNotAvailable();
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The retry starts only after the activity has resumed from the dialog. Clearing the flag
        // first makes it run once.
        if (mRetryProviderInstall != null && mRetryProviderInstall) {
            mRetryProviderInstall = false;
            ProviderInstaller.installIfNeededAsync(this, this);
        }
    }

    private void onProviderInstallerNotAvailable() {
        App.getLog().i("Google Play services security provider could not be installed.");
        App.getSecurity().sendSecurityCheckedBroadcast();
    }

    /**
     * Close all the fragments of current activity
     */
    protected void clearFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment f : fragments) {
                transaction.remove(f);
            }
            // Allowing state loss lets this run after onSaveInstanceState without throwing, and
            // the removals take effect before the method returns.
            transaction.commitNowAllowingStateLoss();
        }
    }
}
