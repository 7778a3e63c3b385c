/*
 * Builds the app's authorisation source from the config and reports its state for logs. The Google
 * Play subscription is created only when the config gives both a subscription server URL and at
 * least one SKU; otherwise, or when the URL cannot be parsed, it stays null.
 */
package com.altero.pugpigbolt.net.auth;

import com.altero.pugpig.net.auth.GoogleSubscriptionAuthorisation;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The app's authorisation: the Google Play subscription when the config names its server and SKUs.
 */
public class Auth {
    private final GoogleSubscriptionAuthorisation googleSubscription;

    public Auth(BoltConfig config) {
        // Kept in a local so the final field is assigned once, whichever path the checks take.
        GoogleSubscriptionAuthorisation provider = null;
        if (config.subscriptionUrl != null && config.subscriptionSkus != null && !config.subscriptionSkus.isEmpty()) {
            try {
                provider = new GoogleSubscriptionAuthorisation(new URL(config.subscriptionUrl), config.subscriptionSkus);
                provider.setDefaultParams("");
            } catch (MalformedURLException e) {
                // A bad URL is logged, not thrown, so the app runs on with no subscription.
                App.getLog().w("Bad subscription URL %s", config.subscriptionUrl);
            }
        }
        googleSubscription = provider;
    }

    /**
     * May return null, so callers must check before use.
     */
    public GoogleSubscriptionAuthorisation getGoogleSubscription() {
        return googleSubscription;
    }

    public String getLogAuthPreamble() {
        if (googleSubscription == null) return "Auth: none\n";
        // For example "Auth: GooglePlay (subscription active)" followed by a newline.
        return String.format("Auth: GooglePlay (subscription %s)\n", googleSubscription.hasPurchasedSubscription() ? "active" : "inactive");
    }
}
