/*
 * Builds the user agent string for the app's own requests from its name, version and the device.
 */
package com.altero.pugpigbolt.ui.webview;

import android.os.Build;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;

public class WebViewHelper {
    /**
     * The user agent the app sends with its own requests.
     */
    public static String getUserAgent() {
        // Only spaces in the app name become hyphens: name "My App", version "2.1", release "13"
        // and model "X1" give "My-App/2.1 (Android 13; X1)".
        return String.format("%s/%s (Android %s; %s)", App.getContext().getString(R.string.app_name).replace(' ', '-'),
                AnalyticsDispatcher.getAppVersion(App.getContext()), Build.VERSION.RELEASE, Build.MODEL);
    }
}
