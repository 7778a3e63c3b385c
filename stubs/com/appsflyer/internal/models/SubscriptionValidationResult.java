/*
 * Stand-in for the AppsFlyer purchase connector (com.appsflyer:purchase-connector), not served here.
 */
package com.appsflyer.internal.models;

public interface SubscriptionValidationResult {
    boolean getSuccess();
}
