/*
 * Finds resource ids at run time through Resources.getIdentifier. Layouts, ids and strings are
 * looked up in the host app's package, and system dimensions in the android package. A name that
 * is not found gives 0.
 */
package com.altero.pugpigaudio.util;

import android.content.Context;
import android.content.res.Resources;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;

/**
 * The host app's resources by name, so the library needs no R of its own.
 */
public class ResourceUtil {
    private static int identifier(String name, String type) {
        Context context = PugpigAudioPlayer.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return identifier(name, "layout");
    }

    public static int getId(String name) {
        return identifier(name, "id");
    }

    public static int getStringId(String name) {
        return identifier(name, "string");
    }

    private static int systemDimension(String name) {
        Resources resources = PugpigAudioPlayer.getContext().getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // 0 stands for a dimension the system does not define, so the height comes out as 0 px
        // instead of an exception.
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }

    public static int getStatusBarHeight() {
        return systemDimension("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return systemDimension("navigation_bar_height");
    }
}
