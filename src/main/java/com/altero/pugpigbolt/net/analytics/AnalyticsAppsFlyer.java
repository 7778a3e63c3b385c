/*
 * Sends analytics screens and events to the AppsFlyer SDK. The constructor initialises and starts
 * the SDK only when App.getContext() is an Application, and turns on SDK debug logging when
 * AppUtils.isDebugMode() is true. When a Firebase app exists, it also registers the Firebase
 * messaging token as the uninstall token. setScreen and sendEvent both pass their parameters
 * through formatParams, which renames known dimension keys to AppsFlyer keys and parses the price
 * as a Float. setEnabled has an empty body.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltConfig;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsAppsFlyer extends AnalyticsProvider  {

    public AnalyticsAppsFlyer(BoltConfig.AppsFlyerConfig config) {
        super(config);

        // When this check fails the SDK is never initialised, but setScreen and sendEvent still
        // call logEvent.
        if (App.getContext() instanceof Application) {
            String appsFlyerKey = config.appsFlyerDevKey;

            AppsFlyerLib.getInstance().init(appsFlyerKey,null, App.getContext());
            AppsFlyerLib.getInstance().setDebugLog(AppUtils.isDebugMode());
            AppsFlyerLib.getInstance().start(App.getContext());

            // Asks for the token only when at least one Firebase app is initialised. The token
            // arrives asynchronously and is forwarded only on success.
            if (!FirebaseApp.getApps(App.getContext()).isEmpty()) {
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> AppsFlyerLib.getInstance().updateServerUninstallToken(App.getContext(), token));
            } else {
                App.getLog().w("AppsFlyer has no firebase app");
            }
        }
    }

    @Override
    public void setScreen(Activity activity, String featureName, Map<String,String> params) {
        Map<String,Object> formatted = formatParams(params);

        // Put after formatting, so the feature name overrides any af_content_id that came from
        // pugpigID#17.
        formatted.put("af_content_id", featureName);

        AppsFlyerLib.getInstance().logEvent(App.getContext(), "af_content",formatted);
    }

    @Override
    public void sendEvent(String action, String category, String label, Map<String,String> params) {
        Map<String,Object> formatted = formatParams(params);

        String event;
        // Three action names map to AppsFlyer event names, and any other action is logged under
        // its own name; for example "BoltShare" becomes "af_share".
        switch (action) {
            case "BoltLogin":
                event = "af_login";
                break;
            case "BoltShare":
                event = "af_share";
                break;
            case "BoltSubscriptionPurchase":
                event = "af_purchase";
                break;
            default:
                event = action;
                break;
        }

        AppsFlyerLib.getInstance().logEvent(App.getContext(), event, formatted);
    }

    private Map<String,Object> formatParams(Map<String,String> params) {
        Map<String,Object> formatted = new HashMap<>();
        // params must not be null. When several input keys map to the same output key, the last
        // entry iterated wins.
        for (Map.Entry<String,String> entry : params.entrySet()) {
            if (Analytics.Dimension.equals(entry.getKey(), "pugpigID#17")) {
                formatted.put("af_content_id", entry.getValue());
            }
            else if (Analytics.Dimension.equals(entry.getKey(), "internalPriceAmount")) {
                // Example: "4.99" becomes af_price 4.99f. An unparsable value such as "abc" adds
                // no af_price entry.
                try {
                    formatted.put("af_price", Float.valueOf(entry.getValue()));
                }
                catch (NumberFormatException e) {
                }
            }
            else if (Analytics.Dimension.equals(entry.getKey(), "internalPriceCurrency")) {
                formatted.put("af_currency", entry.getValue());
            }
            else if (Analytics.Dimension.equals(entry.getKey(), "internalTransactionId")) {
                formatted.put("af_receipt_id", entry.getValue());
            }
            else {
                // Any key not matched above is renamed through
                // Analytics.Dimension.stringDimensionFor, and its value is kept as a String.
                formatted.put(Analytics.Dimension.stringDimensionFor(entry.getKey()), entry.getValue());
            }
        }
        return formatted;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

}
