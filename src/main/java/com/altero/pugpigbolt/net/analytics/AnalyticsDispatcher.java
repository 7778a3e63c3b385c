package com.altero.pugpigbolt.net.analytics;

import android.content.Context;
import android.content.pm.PackageManager;

import com.altero.pugpigbolt.App;

/**
 * Sends the app's screens and events to each analytics provider.
 */
public class AnalyticsDispatcher {
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void trackTabTapped(String tabName) {
        App.getLog().d("Tab tapped: %s", tabName);
    }

    public void trackToolbarIconTapped(String url) {
        App.getLog().d("Toolbar icon tapped: %s", url);
    }
}
