/*
 * Stand-in for the AppsFlyer purchase connector (com.appsflyer:purchase-connector), not served here:
 * an in-app purchase seen by the connector.
 */
package com.appsflyer.api;

import java.util.List;

public interface InAppPurchaseEvent {
    List<String> getProductIds();
}
