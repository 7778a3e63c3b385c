/*
 * Stand-in for the AppsFlyer purchase connector (com.appsflyer:purchase-connector), not served here:
 * a subscription purchase seen by the connector.
 */
package com.appsflyer.api;

import java.util.List;

public interface SubscriptionPurchaseEvent {
    List<String> getProductIds();
}
