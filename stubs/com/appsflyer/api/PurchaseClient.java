/*
 * Stand-in for the AppsFlyer purchase connector (com.appsflyer:purchase-connector), not served here.
 * It reads no store, so it never reports a purchase or a validation, whatever it is set to.
 */
package com.appsflyer.api;

import android.content.Context;

import com.appsflyer.internal.models.InAppPurchaseValidationResult;
import com.appsflyer.internal.models.SubscriptionValidationResult;

import java.util.List;
import java.util.Map;

public class PurchaseClient {
    public interface SubscriptionPurchaseEventDataSource {
        Map<String, ?> onNewEvents(List<? extends SubscriptionPurchaseEvent> events);
    }

    public interface InAppPurchaseEventDataSource {
        Map<String, ?> onNewEvents(List<? extends InAppPurchaseEvent> events);
    }

    public interface SubscriptionPurchaseValidationResultListener {
        void onResponse(Map<String, ? extends SubscriptionValidationResult> results);

        void onFailure(String message, Throwable error);
    }

    public interface InAppPurchaseValidationResultListener {
        void onResponse(Map<String, ? extends InAppPurchaseValidationResult> results);

        void onFailure(String message, Throwable error);
    }

    public void startObservingTransactions() {
    }

    public static class Builder {
        public Builder(Context context, Store store) {
        }

        public Builder logSubscriptions(boolean logSubscriptions) {
            return this;
        }

        public Builder autoLogInApps(boolean autoLogInApps) {
            return this;
        }

        public Builder setSandbox(boolean sandbox) {
            return this;
        }

        public Builder setSubscriptionPurchaseEventDataSource(SubscriptionPurchaseEventDataSource dataSource) {
            return this;
        }

        public Builder setInAppPurchaseEventDataSource(InAppPurchaseEventDataSource dataSource) {
            return this;
        }

        public Builder setSubscriptionValidationResultListener(SubscriptionPurchaseValidationResultListener listener) {
            return this;
        }

        public Builder setInAppValidationResultListener(InAppPurchaseValidationResultListener listener) {
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient();
        }
    }
}
