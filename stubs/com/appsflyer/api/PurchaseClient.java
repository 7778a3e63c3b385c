/*
 * Stand-in for the AppsFlyer purchase connector (com.appsflyer:purchase-connector), not served here.
 * It observes the Play Billing store (the billing stand-in, which holds no purchases unless test code
 * adds them): once it starts observing, it hands the subscriptions and the in-app purchases the
 * account holds to their data sources, and gives each listener one result per product, a success
 * when the store holds that purchase as purchased. It sends nothing anywhere.
 */
package com.appsflyer.api;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appsflyer.internal.models.InAppPurchaseValidationResult;
import com.appsflyer.internal.models.SubscriptionValidationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

    /** A purchase the store holds, as the event that reports it and as its validation. */
    private static class Transaction implements SubscriptionPurchaseEvent, InAppPurchaseEvent,
            SubscriptionValidationResult, InAppPurchaseValidationResult {
        private final Purchase purchase;

        Transaction(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public List<String> getProductIds() {
            return Collections.singletonList(purchase.getSku());
        }

        @Override
        public boolean getSuccess() {
            // Pending and unspecified purchases count as failed validations.
            return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
        }
    }

    private final Builder builder;

    private PurchaseClient(Builder builder) {
        this.builder = builder;
    }

    public void startObservingTransactions() {
        BillingClient billing = BillingClient.newBuilder(builder.context).setListener((result, purchases) -> { }).build();
        billing.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The store is read even when setup reports a failure code, and each data source
                // and listener is called only when its type has purchases.
                Map<String, Transaction> subscriptions = transactions(billing, BillingClient.SkuType.SUBS);
                if (!subscriptions.isEmpty()) {
                    // The map the data source returns is dropped, while the connector adds its
                    // entries to the logged event.
                    builder.subscriptionDataSource.onNewEvents(new ArrayList<>(subscriptions.values()));
                    // Validation here is only the local purchase state, so onFailure is never
                    // called.
                    builder.subscriptionListener.onResponse(subscriptions);
                }
                Map<String, Transaction> inApps = transactions(billing, BillingClient.SkuType.INAPP);
                if (!inApps.isEmpty()) {
                    builder.inAppDataSource.onNewEvents(new ArrayList<>(inApps.values()));
                    builder.inAppListener.onResponse(inApps);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** The account's purchases of one type, by product id. */
    private static Map<String, Transaction> transactions(BillingClient billing, String skuType) {
        Map<String, Transaction> transactions = new HashMap<>();
        for (Purchase purchase : billing.queryPurchases(skuType).getPurchasesList()) {
            // A later purchase with the same product id replaces the earlier one.
            transactions.put(purchase.getSku(), new Transaction(purchase));
        }
        return transactions;
    }

    public static class Builder {
        private final Context context;
        private SubscriptionPurchaseEventDataSource subscriptionDataSource;
        private InAppPurchaseEventDataSource inAppDataSource;
        private SubscriptionPurchaseValidationResultListener subscriptionListener;
        private InAppPurchaseValidationResultListener inAppListener;

        /**
         * The store is ignored, as are the logging and sandbox flags below, which in the connector
         * choose what is logged and which validation server is used.
         */
        public Builder(Context context, Store store) {
            this.context = context;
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
            subscriptionDataSource = dataSource;
            return this;
        }

        public Builder setInAppPurchaseEventDataSource(InAppPurchaseEventDataSource dataSource) {
            inAppDataSource = dataSource;
            return this;
        }

        public Builder setSubscriptionValidationResultListener(SubscriptionPurchaseValidationResultListener listener) {
            subscriptionListener = listener;
            return this;
        }

        public Builder setInAppValidationResultListener(InAppPurchaseValidationResultListener listener) {
            inAppListener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(this);
        }
    }
}
