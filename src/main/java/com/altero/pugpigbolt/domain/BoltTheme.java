/*
 * Gives the app's toolbar fonts and colours for the saved, custom web and settings screens, from
 * the "theme" object of the config asset. load maps that object onto the private string fields
 * with Gson and then attaches the context, which each font getter needs to open its file. Fonts
 * and colours are converted from their strings on every getter call rather than cached.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.google.gson.Gson;

/**
 * The app's look, the "theme" member of the config asset: colours as #RRGGBB, fonts as file names
 * under assets/fonts (a font the theme does not name is null, the platform default).
 */
public class BoltTheme {
    /**
     * Transient so Gson neither reads it from nor expects it in the JSON; load sets it after
     * parsing.
     */
    private transient Context context;

    private String saved_toolbar_titleFont;
    private String saved_toolbar_tintColour;
    private String saved_toolbar_backgroundColour;
    private String custom_web_toolbar_titleFont;
    private String custom_web_toolbar_tintColour;
    private String custom_web_toolbar_backgroundColour;
    private String settings_toolbar_titleFont;
    private String settings_toolbar_tintColour;
    private String settings_toolbar_backgroundColour;

    public static BoltTheme load(Context context) {
        // The asset must contain a "theme" object; without it Gson returns null and the next line
        // throws NullPointerException.
        BoltTheme theme = new Gson().fromJson(BoltConfig.readAsset(context).get("theme"), BoltTheme.class);
        theme.context = context;
        return theme;
    }

    private Typeface font(String name) {
        // Each call builds a new Typeface; a name "Serif.ttf" opens assets/fonts/Serif.ttf.
        return name == null ? null : Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
    }

    public Typeface getSaved_toolbar_titleFont() { return font(saved_toolbar_titleFont); }
    /**
     * Colour getters expect a string Color.parseColor accepts, such as "#1A2B3C", which gives an
     * ARGB int with full alpha; a malformed value makes it throw IllegalArgumentException.
     */
    public int getSaved_toolbar_tintColour() { return Color.parseColor(saved_toolbar_tintColour); }
    public int getSaved_toolbar_backgroundColour() { return Color.parseColor(saved_toolbar_backgroundColour); }
    public Typeface getCustom_web_toolbar_titleFont() { return font(custom_web_toolbar_titleFont); }
    public int getCustom_web_toolbar_tintColour() { return Color.parseColor(custom_web_toolbar_tintColour); }
    public int getCustom_web_toolbar_backgroundColour() { return Color.parseColor(custom_web_toolbar_backgroundColour); }
    public Typeface getSettings_toolbar_titleFont() { return font(settings_toolbar_titleFont); }
    public int getSettings_toolbar_tintColour() { return Color.parseColor(settings_toolbar_tintColour); }
    public int getSettings_toolbar_backgroundColour() { return Color.parseColor(settings_toolbar_backgroundColour); }
}
