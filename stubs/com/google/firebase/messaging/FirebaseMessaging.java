/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is not served
 * here. With no Firebase app configured, as here, getInstance fails as the real one does.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    public static FirebaseMessaging getInstance() {
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
    }

    public Task<String> getToken() {
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
    }
}
