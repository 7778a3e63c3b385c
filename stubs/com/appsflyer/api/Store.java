/*
 * Stand-in for the AppsFlyer purchase connector (com.appsflyer:purchase-connector), not served here.
 */
package com.appsflyer.api;

public enum Store {
    GOOGLE
}
