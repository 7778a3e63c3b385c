package com.altero.pugpig.net.auth;

/**
 * What an AuthorisationUpdated broadcast reports as changed.
 */
public enum ChangeType {
    access, userinfo, subscribe
}
