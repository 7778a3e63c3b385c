package com.altero.pugpigaudio.util;

import android.net.Uri;

public class UriUtil {
    /** A web link that means something outside the app. */
    public static boolean isShareable(String url) {
        Uri uri = Uri.parse(url);
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) && uri.getHost() != null;
    }
}
