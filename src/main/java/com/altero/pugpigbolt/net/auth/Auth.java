package com.altero.pugpigbolt.net.auth;

/**
 * The app's authorisation: which provider it uses and whether the user has access.
 */
public class Auth {
    public String getLogAuthPreamble() {
        return "Auth: none";
    }
}
