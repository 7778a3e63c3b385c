/*
 * Sends app analytics to the AppsFlyer SDK, setting the SDK up in the constructor only when the
 * app context is an Application. When the config's ROI360 flag is set, a purchase client logs
 * Google Play purchases and their validation results, and sendEvent then skips the app's own
 * purchase events. The constructor also passes any Firebase messaging token to AppsFlyer as the
 * uninstall token. sendEvent and setScreen both turn parameters into AppsFlyer keys through
 * formatParams; user info and enabling are ignored.
 */
package com.altero.pugpigbolt.modules;

import android.app.Activity;
import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.api.InAppPurchaseEvent;
import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;
import com.appsflyer.api.SubscriptionPurchaseEvent;
import com.appsflyer.internal.models.InAppPurchaseValidationResult;
import com.appsflyer.internal.models.SubscriptionValidationResult;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsAppsFlyer extends AnalyticsProvider {
    private PurchaseClient purchaseClient = null;
    /**
     * When true, purchases are logged by the purchase client, so sendEvent drops the two purchase
     * categories and each purchase is logged once.
     */
    private final boolean autoTrackPurchases;

    public AnalyticsAppsFlyer(final BoltConfig.AppsFlyerConfig config, boolean enabled) {
        super(config, enabled);

        autoTrackPurchases = config.ROI360;

        // If the context is not an Application, the SDK is neither initialised nor started here,
        // but events are still passed to logEvent.
        if (App.getContext() instanceof Application) {
            AppsFlyerLib.getInstance().init(config.appsFlyerDevKey, null, App.getContext());
            AppsFlyerLib.getInstance().setDebugLog(AppUtils.isDebugMode());

            if (autoTrackPurchases) {
                purchaseClient = new PurchaseClient.Builder(App.getContext(), Store.GOOGLE)
                        .logSubscriptions(true)
                        .autoLogInApps(true)
                        .setSandbox(config.sandboxPurchases)
                        .setSubscriptionPurchaseEventDataSource(inAppPurchaseEvents -> {
                            processSubscritionPurchaseEvents(inAppPurchaseEvents);
                            return new HashMap<String, String>();
                        })
                        .setInAppPurchaseEventDataSource(inAppPurchaseEvents -> {
                            processInAppPurchaseEvents(inAppPurchaseEvents);
                            return new HashMap<String, String>();
                        })
                        .setSubscriptionValidationResultListener(new PurchaseClient.SubscriptionPurchaseValidationResultListener() {
                            @Override
                            public void onResponse(Map<String, ? extends SubscriptionValidationResult> map) {
                                // Logs one line per product; on success the word after
                                // "validation" is empty, otherwise it is "failed".
                                if (map != null) {
                                    map.forEach((productId, validationResult) -> {
                                        App.getLog().i("AppsFlyer subscription purchase validation %s", validationResult.getSuccess() ? "" : "failed");
                                    });
                                }
                            }

                            @Override
                            public void onFailure(String s, Throwable throwable) {
                                App.getLog().i("AppsFlyer subscription purchase validation with error %s", s);
                            }
                        })
                        .setInAppValidationResultListener(new PurchaseClient.InAppPurchaseValidationResultListener() {
                            @Override
                            public void onResponse(Map<String, ? extends InAppPurchaseValidationResult> map) {
                                if (map != null) {
                                    map.forEach((productId, validationResult) -> {
                                        App.getLog().i("AppsFlyer inapp purchase validation %s", validationResult.getSuccess() ? "" : "failed");
                                    });
                                }
                            }

                            @Override
                            public void onFailure(String s, Throwable throwable) {
                                App.getLog().i("AppsFlyer inapp purchase validation with error %s", s);
                            }
                        })
                        .build();
                // The purchase client starts observing transactions before the AppsFlyer SDK
                // itself is started.
                purchaseClient.startObservingTransactions();
            }
            AppsFlyerLib.getInstance().start(App.getContext());

            // The token is requested only when a Firebase app has been initialised; otherwise only
            // a warning is logged.
            if (!FirebaseApp.getApps(App.getContext()).isEmpty()) {
                // The token arrives asynchronously and is passed on only on success, so a failed
                // request leaves no uninstall token.
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                    AppsFlyerLib.getInstance().updateServerUninstallToken(App.getContext(), token);
                });
            } else {
                App.getLog().w("AppsFlyer has no firebase app");
            }
        }
    }

    @Override
    public void sendEvent(String category, String action, String label, Map<String, String> parameters) {
        Map<String, Object> params = formatParams(parameters);
        String eventName;
        switch (category) {
            case "BoltLogin":
                eventName = "af_login";
                break;
            case "BoltShare":
                eventName = "af_share";
                break;
            case "BoltSinglePurchase":
                eventName = "af_purchase";
                if (autoTrackPurchases) return; // handled by purchase listener
                break;
            case "BoltSubscriptionPurchase":
                eventName = "af_purchase";
                if (autoTrackPurchases) return; // handled by purchase listener
                break;
            default:
                eventName = category;
        }
        AppsFlyerLib.getInstance().logEvent(App.getContext(), eventName, params);
    }

    @Override
    public void setUserInfo(Map<String, String> dimensions, Map<String, List<String>> userValues) {
        // no-op
    }

    @Override
    public void setScreen(Activity activity, String screenName, Map<String, String> parameters) {
        Map<String, Object> params = formatParams(parameters);
        params.put("af_content_id", screenName);
        AppsFlyerLib.getInstance().logEvent(App.getContext(), "af_content", params);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // no-op
    }

    /**
     * Maps internal keys to AppsFlyer keys. For example, {internalPriceAmount:"4.99",
     * internalPriceCurrency:"GBP"} gives {af_price:4.99f, af_currency:"GBP"}, and a non-numeric
     * price is dropped. Keys not handled here are renamed by
     * Analytics.Dimension.stringDimensionFor.
     */
    private Map<String, Object> formatParams(Map<String, String> parameters) {
        Map<String, Object> params = new HashMap<>();
        for (Map.Entry<String,String> param : parameters.entrySet())
        {
            if (Analytics.Dimension.equals(param.getKey(), "pugpigID")) {
                params.put("af_content_id", param.getValue());
            } else if (Analytics.Dimension.equals(param.getKey(), "internalPriceAmount")) {
                try {
                    params.put("af_price", Float.valueOf(param.getValue()));
                } catch (NumberFormatException e) {
                    // ignore the parameter
                }
            } else if (Analytics.Dimension.equals(param.getKey(), "internalPriceCurrency")) {
                params.put("af_currency", param.getValue());
            } else if (Analytics.Dimension.equals(param.getKey(), "internalTransactionId")) {
                params.put("af_receipt_id", param.getValue());
            } else {
                params.put(Analytics.Dimension.stringDimensionFor(param.getKey()), param.getValue());
            }
        }
        return params;
    }

    /**
     * Joins each event's product IDs with ":" into one log line; the separator is added only after
     * the first entry.
     */
    private void processSubscritionPurchaseEvents(List<? extends SubscriptionPurchaseEvent> inAppPurchaseEvents) {
        StringBuilder sb = new StringBuilder();
        inAppPurchaseEvents.forEach((e) -> {
            if (sb.length() > 0) {
                sb.append(":");
            }
            sb.append(e.getProductIds());
        });
        App.getLog().i("AppsFlyer subscription purchaseRevenue tracked: %s", sb.toString());
    }

    private void processInAppPurchaseEvents(List<? extends InAppPurchaseEvent> inAppPurchaseEvents) {
        StringBuilder sb = new StringBuilder();
        inAppPurchaseEvents.forEach((e) -> {
            if (sb.length() > 0) {
                sb.append(":");
            }
            sb.append(e.getProductIds());
        });
        App.getLog().i("AppsFlyer inapp purchaseRevenue tracked: %s", sb.toString());
    }
}
