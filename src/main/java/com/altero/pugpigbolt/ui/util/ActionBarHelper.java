package com.altero.pugpigbolt.ui.util;

import android.graphics.Typeface;

public class ActionBarHelper {
    /**
     * A screen whose action bar can be given a title and logo, or a title, font and colours.
     */
    public interface AppearanceUpdater {
        void applyDynamicActionBar(String title, String logoUrl);

        void updateToolbarAppearance(String title, Typeface titleFont, int titleColour, int navigationColour);
    }
}
