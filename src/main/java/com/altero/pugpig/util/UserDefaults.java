/*
 * Wraps the SharedPreferences that App assigns to settings at start. Reads go straight to
 * settings, but writes are staged in one editor per instance. Writes take effect only when
 * synchronize is called on that same instance.
 */
package com.altero.pugpig.util;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's stored settings. Lists and dictionaries are kept as JSON text.
 */
public class UserDefaults {
    /** Set by the app when it starts. */
    public static SharedPreferences settings;

    private static final Gson gson = new Gson();

    /**
     * Taken when the instance is created, so settings must be assigned before any UserDefaults is
     * constructed, or this line throws a NullPointerException.
     */
    private final SharedPreferences.Editor editor = settings.edit();

    public String stringForKey(String key) {
        return settings.getString(key, null);
    }

    public boolean boolForKey(String key) {
        return settings.getBoolean(key, false);
    }

    public ArrayList<String> stringsForKey(String key) {
        String json = settings.getString(key, null);
        return json == null ? null : gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public Dictionary dictionaryForKey(String key) {
        String json = settings.getString(key, null);
        return json == null ? null : new Dictionary(gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {}.getType()));
    }

    public void setBool(boolean value, String key) {
        editor.putBoolean(key, value);
    }

    /** A null value removes the key. */
    public void setObject(Object value, String key) {
        if (value == null) editor.remove(key);
        else if (value instanceof String) editor.putString(key, (String) value);
        else if (value instanceof Dictionary) editor.putString(key, gson.toJson(((Dictionary) value).map));
        else editor.putString(key, gson.toJson(value));
    }

    public void synchronize() {
        // commit writes on the calling thread and returns whether it succeeded; that result is not
        // passed on.
        editor.commit();
    }
}
