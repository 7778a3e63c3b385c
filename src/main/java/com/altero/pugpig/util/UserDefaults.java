package com.altero.pugpig.util;

import android.content.SharedPreferences;

/**
 * The app's stored settings.
 */
public class UserDefaults {
    /** Set by the app when it starts. */
    public static SharedPreferences settings;
}
