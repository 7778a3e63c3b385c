/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), which is not served here: the
 * conversion listener type that init takes; the app passes none.
 */
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
