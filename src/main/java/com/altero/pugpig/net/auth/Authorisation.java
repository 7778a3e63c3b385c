package com.altero.pugpig.net.auth;

/**
 * A way for the user to get access: a store subscription or an account.
 */
public interface Authorisation {
    boolean hasPurchasedSubscription();

    boolean hasPurchasedProductIdentifier(String identifier);

    /** Query parameters ("&name=value...") sent after the provider's own with each verification. */
    void setDefaultParams(String params);
}
