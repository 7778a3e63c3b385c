package com.altero.pugpigbolt.util;

import android.content.Context;

import com.altero.pugpigbolt.App;

/**
 * Strings from the app's resources, in the current locale.
 */
public class StringUtils {
    public static String getLocalisableString(int id) {
        return App.getContext().getString(id);
    }

    /**
     * Looks a string up by its resource name; null when there is no such string.
     */
    public static String getNamedLocalisableString(String name) {
        Context context = App.getContext();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
