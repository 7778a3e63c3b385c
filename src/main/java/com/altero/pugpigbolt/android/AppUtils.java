/*
 * Tells whether the running app is a debug build, from BuildConfig.
 */
package com.altero.pugpigbolt.android;

import com.altero.pugpigbolt.app.BuildConfig;

public class AppUtils {
    public static boolean isDebugMode() {
        return BuildConfig.DEBUG;
    }
}
