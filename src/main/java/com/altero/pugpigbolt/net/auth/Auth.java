package com.altero.pugpigbolt.net.auth;

import android.net.Uri;

import com.altero.pugpig.net.auth.GoogleSubscriptionAuthorisation;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The app's authorisation: the Google Play subscription when the config names its server and SKUs.
 */
public class Auth {
    private final GoogleSubscriptionAuthorisation googleSubscription;

    public Auth(BoltConfig config) {
        GoogleSubscriptionAuthorisation provider = null;
        if (config.subscriptionUrl != null && config.subscriptionSkus != null && !config.subscriptionSkus.isEmpty()) {
            try {
                provider = new GoogleSubscriptionAuthorisation(new URL(config.subscriptionUrl), config.subscriptionSkus);
                provider.setDefaultParams("&" + new Uri.Builder().appendQueryParameter("app_id", App.getAppId())
                        .appendQueryParameter("app_version", AnalyticsDispatcher.getAppVersion(App.getContext())).build().getEncodedQuery());
            } catch (MalformedURLException e) {
                App.getLog().w("Bad subscription URL %s", config.subscriptionUrl);
            }
        }
        googleSubscription = provider;
    }

    public GoogleSubscriptionAuthorisation getGoogleSubscription() {
        return googleSubscription;
    }

    public String getLogAuthPreamble() {
        if (googleSubscription == null) return "Auth: none";
        return String.format("Auth: GooglePlay (subscription %s)", googleSubscription.hasPurchasedSubscription() ? "active" : "inactive");
    }
}
