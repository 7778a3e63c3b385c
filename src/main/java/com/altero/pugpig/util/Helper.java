/*
 * Writes a debug line to Android's log under the tag Pugpig.
 */
package com.altero.pugpig.util;

public class Helper {
    public static void Log(String message) {
        android.util.Log.d("Pugpig", message);
    }
}
