/*
 * Stand-in for Firebase (com.google.firebase:firebase-common), which is not served here. No Firebase
 * app is configured in this build (there is no google-services configuration), so there are none.
 */
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    public static List<FirebaseApp> getApps(Context context) {
        return Collections.emptyList();
    }
}
